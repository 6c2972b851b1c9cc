/*
 * Gives a list view a 1-pixel divider drawn as a gradient whose three stops all use the list
 * separator colour, so it draws as a solid line.
 */
package com.dorsatix.android.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.ListView;

import com.dorsatix.android.R;

public class ListUtils {

    public static void setDividerColor(Context context,ListView listView) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,new int[]{context.getResources().getColor(R.color.color_list_separator)
                , context.getResources().getColor(R.color.color_list_separator), context.getResources().getColor(R.color.color_list_separator)});
        listView.setDivider(gradientDrawable);
        // The height is set after setDivider because setDivider resets the height from the
        // drawable's own height.
        listView.setDividerHeight(1);
    }



}
