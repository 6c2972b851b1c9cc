/*
 * Reads a list of news items from its arguments in onCreate and shows them through an inner
 * adapter that binds an image, a month-and-year date and a title to each row. The fragment handles
 * taps itself. A tap goes to an ActualiteChangeListener, which the owner sets or which is
 * recovered from the parent fragment; with no listener, it opens a new ActualiteActivity carrying
 * the tapped item as an extra. The adapter reads the fragment's list field directly, so both
 * always see the same list.
 */
package com.dorsatix.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dorsatix.android.R;
import com.dorsatix.android.activities.ActualiteActivity;
import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.bean.Actualite;
import com.dorsatix.android.holder.ActualiteViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * List of the news items given in the "EXTRA_ACTUALITES" argument. A tap is passed to the
 * ActualiteChangeListener (tablet news tab) or, with none, opens the item in ActualiteActivity.
 */
public class ListActualitesFragment extends RCFragment implements AdapterView.OnItemClickListener {

	/**
	 * Told the position of the tapped item; positions are the indexes of the list given.
	 */
	public interface ActualiteChangeListener {
		void onActualiteChangeListener(int position);
	}

	/**
	 * Full month name followed by the year in the device's default locale; for example, any date
	 * in March 2014 shows as "March 2014". One instance serves every fragment of this class.
	 */
	private final static SimpleDateFormat FORMATTER = new SimpleDateFormat("MMMM yyyy");

	/**
	 * Filled in onCreate from the arguments; getCount maps a missing list to zero rows.
	 */
	private ArrayList<Actualite> actualites;
	/**
	 * Set by the owner before the fragment is added, or recovered in onCreate; while it is null, a
	 * tap opens ActualiteActivity instead.
	 */
	private ActualiteChangeListener actualiteChangeListener;

	public void setActualiteChangeListener(ActualiteChangeListener actualiteChangeListener) {
		this.actualiteChangeListener = actualiteChangeListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment restored after recreation has lost its listener; the parent fragment that
		// set it takes its place again.
		if (actualiteChangeListener == null && getParentFragment() instanceof ActualiteChangeListener) {
			actualiteChangeListener = (ActualiteChangeListener) getParentFragment();
		}
		// May be null when the launching intent had no list.
		actualites = getArguments().getParcelableArrayList(RCConstants.EXTRA_ACTUALITES);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_list_actualites, container, false);

		ListView list = (ListView) v.findViewById(R.id.fragment_list_actualites_list);
		// The inflater passed to onCreateView is reused for the rows, so the rows are built in
		// this fragment's context.
		list.setAdapter(new ActualitesAdapter(inflater));
		list.setOnItemClickListener(this);

		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (actualiteChangeListener != null) {
			actualiteChangeListener.onActualiteChangeListener(position);
		} else {
			Intent intent = new Intent(getActivity(), ActualiteActivity.class);
			// The single tapped item goes under EXTRA_ACTUALITE, a key separate from
			// EXTRA_ACTUALITES, which holds the list in the arguments.
			intent.putExtra(RCConstants.EXTRA_ACTUALITE, actualites.get(position));
			startActivity(intent);
		}
	}

	/**
	 * One row per news item: image, month and title, through ActualiteViewHolder.
	 */
	private class ActualitesAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		ActualitesAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return actualites == null ? 0 : actualites.size();
		}

		@Override
		public Object getItem(int position) {
			return actualites.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.cell_actualite, parent, false);
				// Builds the holder for a new row and stores it as the view's tag, which the next
				// line reads back; recycled views already carry their holder.
				ActualiteViewHolder.getConvertView(convertView);
			}
			ActualiteViewHolder holder = (ActualiteViewHolder) convertView.getTag();
			Actualite actualite = actualites.get(position);

			holder.dateText.setText(FORMATTER.format(actualite.getDateDebut()));
			holder.descText.setText(actualite.getDesc().getTitre());
			// loadImage also runs for recycled rows, so each row asks for its own item's image
			// instead of keeping the previous one.
			holder.actualiteImage.loadImage(actualite.getDesc().getImage());

			return convertView;
		}
	}
}
