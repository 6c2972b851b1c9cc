/*
 * An AutoCompleteTextView subclass whose three constructors each call init() once the superclass
 * is built, so setup placed there runs whether the view is created in code or inflated from an XML
 * layout.
 */
package com.dorsatix.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class RCEditText extends AutoCompleteTextView {

    public RCEditText(Context context) {
        super(context);
        init();
    }
 
    public RCEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
 
    public RCEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    /**
     * init textview view
     */
    private void init() {
        /*
         *  Nothing yet
         */
    }

}
