/*
 * Phone variant of the language adapter, which shows each language string as the text of a
 * TextView row and reports success.
 */
package com.dorsatix.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class PhoneLangAdapter extends AbstractLangAdapter {
	
	public PhoneLangAdapter(final Context context, final List<String> langs) {
		super(context, langs);
	}

	@Override
	protected boolean initView(final View view, final String lang) {
		((TextView)view).setText(lang);
		return true;
	}
}
