/*
 * Fills one tablet language row from its language name: initView sets a title with the name's
 * first two letters in uppercase and a subtitle with the full name. It turns both white when the
 * row is the current language. It returns false for that row and true for every other row.
 */
package com.dorsatix.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorsatix.android.R;
import com.dorsatix.android.application.RCGlobal;

import java.util.List;

public class TabletLangAdapter extends AbstractLangAdapter
{
    public TabletLangAdapter(Context context, List<String> items)
    {
        super(context, items);
    }

    @Override
    protected boolean initView(View convertView, String item)
    {
        boolean result = true;

        TextView tvTitle = (TextView) convertView.findViewById(R.id.cell_language_title);
        TextView tvSubtitle = (TextView) convertView.findViewById(R.id.cell_language_subtitle);

        // Items need at least two characters, or substring throws. The lowercased prefix, for
        // example "fr" from "Français", is compared with the current language string.
        if (RCGlobal.getInstance().getCurrentLanguageString().equals(item.substring(0, 2).toLowerCase()))
        {
            // it's the current :
            // display language in white and no listener on the click
            result = false;
            tvTitle.setTextColor(context.getResources().getColor(android.R.color.white));
            tvSubtitle.setTextColor(context.getResources().getColor(android.R.color.white));
        }

        tvTitle.setText(item.substring(0, 2).toUpperCase());
        tvSubtitle.setText(item);
        return result;
    }
}
