package com.dorsatix.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorsatix.android.R;
import com.dorsatix.android.activities.HomePhoneActivity;
import com.dorsatix.android.activities.HomeTabletActivity;
import com.dorsatix.android.activities.abs.RCFragmentActivity;
import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.application.RCGlobal;

import java.util.List;

/**
 * Adapteur abstrait.
 * 
 * 
 * 	- LayoutInflater 
 *  - BaseAdapter 
 *  - AlerteDialog choix langue
 * 
 */
public abstract class AbstractLangAdapter extends BaseAdapter {

	/** Parent context. */
	protected Context context;

	/** Context inflater. */
	private LayoutInflater layoutInflater;

	/**
	 * Displayed language codes; the list is held as given, so outside changes show after
	 * notifyDataSetChanged.
	 */
	private List<String> languages;

	/**
	 * Language picked by the last row click, read when the confirm dialog's OK is pressed.
	 */
	private String choice;

	/** AlertDialog. */
	private AlertDialog confirm;

	/**
	 * Constructor.
	 */
	public AbstractLangAdapter(final Context context, final List<String> languages) {
		// Init context
		this.context = context;
		// Init layout inflater
		layoutInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Init languages list
		this.languages = languages;
		
		notifyDataSetChanged();

		// AlertDialog initialization.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(R.string.lang_title).setMessage(R.string.lang_confirm)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Annule toutes les requetes
						HomePhoneActivity.tryAndCancelREquest();
						HomeTabletActivity.tryAndCancelREquest();
						
						// Restarts the app from its launch activity in a cleared task so every
						// screen reloads in the new language.
						Intent i = context.getPackageManager().getLaunchIntentForPackage(
								context.getPackageName());
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK
								| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						i.putExtra(RCConstants.EXIT, true);
						// Saved before the analytics event so the event label carries the newly
						// chosen language.
						RCGlobal.getInstance().saveCurrentLanguage(choice);
						((RCFragmentActivity) context).getmGaTracker().sendEvent("Swith_Language","Clicked", "Swith_Language_" + RCGlobal.getInstance().getCurrentLanguageString(), 1L); //Clicked
						context.startActivity(i);
						((Activity) context).finish();
					}
				}).setNegativeButton(R.string.cancel, null);

		confirm = builder.create();
	}

	/** @return Count. */
	@Override
	public int getCount() {
		return languages.size();
	}

	/** @return Item by position. */
	@Override
	public Object getItem(int localPosition) {
		// Returns null only for an empty list; an out-of-range position on a non-empty list still
		// throws.
		return getCount() > 0 ? languages.get(localPosition) : null;
	}

	/** @return item id by position. */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/** @return an item's view. */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// Rows are reused; the click listener is replaced on every call so a recycled row picks
		// the right language, and removed where initView asks for none.
		if (view == null) {
			view = layoutInflater.inflate(R.layout.cell_right_arrow_transparent, null);
		}
		 final String language = (String) this.getItem(position);
		 if (!initView(view, language)) {
			 view.setOnClickListener(null);
			 return view;
		 }
		 view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				choice = language;
				confirm.show();
			}
		});
		return view;
	}

	/** Initializes the view. */
	protected abstract boolean initView(View view, String item);

}
