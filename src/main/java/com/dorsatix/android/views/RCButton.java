/*
 * A Button subclass whose constructors pass straight to the platform Button. The two-argument
 * constructor delegates to the three-argument one with a default style of 0, which checks for XML
 * attributes and recycles any TypedArray in a finally block.
 */
package com.dorsatix.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

public class RCButton extends Button {
    
    private int buttonType = 0;
    
    public RCButton(Context context) {
        super(context);
    }
    
    public RCButton(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        if(attrs!=null){
            TypedArray a = null;
            try {

            } finally {
                // A TypedArray must be recycled after use; the null check lets the finally block
                // run safely when none was obtained.
                if(a!=null) {
                    a.recycle();
                }
            }
        }
    }

    public RCButton(Context context, AttributeSet attrs) {
        // Passing 0 as defStyle applies no default style attribute beyond what attrs itself
        // supplies.
        this(context, attrs, 0);
    }
    
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
