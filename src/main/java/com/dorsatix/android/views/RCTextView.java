/*
 * A TextView subclass that adds no behaviour: each of the three standard constructors passes
 * straight to its TextView counterpart, and layout inflation uses the two- and three-argument
 * ones.
 */
package com.dorsatix.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's TextView; it behaves as a plain TextView, whether created in code or inflated from XML.
 */
public class RCTextView extends TextView {

    public RCTextView(Context context) {
        super(context);
    }

    public RCTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RCTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
