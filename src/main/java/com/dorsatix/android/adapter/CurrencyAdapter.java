/*
 * Feeds a single-choice list of currency codes from the list held by RCGlobal and checks the row
 * whose code matches the selection stored there. The list is taken once, at construction. The
 * selection is read again for every row, so a new selection shows after notifyDataSetChanged.
 */
package com.dorsatix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.Currency;

import java.util.List;

/**
 * The loaded currencies by ISO code; the selected one is checked. It is compared by code, as the
 * selected currency may be a copy rebuilt from the preferences.
 */
public class CurrencyAdapter extends BaseAdapter {

    /**
     * Same list object that RCGlobal returns; rows follow its order and size.
     */
    private List<Currency> currencies;
    private LayoutInflater layoutInflater;

    public CurrencyAdapter(Context context) {
        this.currencies = RCGlobal.getInstance().getCurrencies();
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return currencies.size();
    }

    @Override
    public Object getItem(int position) {
        return currencies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so they change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The platform single-choice row has a CheckedTextView as its root, so the cast below
            // holds.
            convertView = layoutInflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        String code = currencies.get(position).getDV_CODE_ISO();
        // Null when the locale's currency is not among the loaded ones.
        Currency selected = RCGlobal.getInstance().getSelectedCurrency();

        CheckedTextView text = (CheckedTextView) convertView;
        text.setText(code);
        text.setChecked(selected != null && code.equals(selected.getDV_CODE_ISO()));
        return convertView;
    }
}
