/*
 * Inflates a single list and fills it with the language strings held by RCGlobal. It picks one of
 * two adapters by the device type stored there, and everything else, including what a tap does,
 * lives in the adapters.
 */
package com.dorsatix.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorsatix.android.R;
import com.dorsatix.android.adapter.PhoneLangAdapter;
import com.dorsatix.android.adapter.TabletLangAdapter;
import com.dorsatix.android.application.RCGlobal;

import java.util.List;

/**
 * Language list: the content of LangActivity on phones, an overlay over the screen on tablets.
 * The adapters confirm the choice and restart the app in the new language.
 */
public class LangFragment extends RCFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_lang, container, false);

		ListView list = (ListView) v.findViewById(R.id.fragment_lang_list);
		// The same list goes to either adapter; the fragment neither copies nor sorts it.
		List<String> languages = RCGlobal.getInstance().getLanguages();
		// The adapters cast their context to the activity, so they get the activity.
		if (RCGlobal.getInstance().isTablet()) {
			list.setAdapter(new TabletLangAdapter(getActivity(), languages));
		} else {
			list.setAdapter(new PhoneLangAdapter(getActivity(), languages));
		}

		return v;
	}
}
