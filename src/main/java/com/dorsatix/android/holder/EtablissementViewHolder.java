package com.dorsatix.android.holder;

import android.view.View;
import android.widget.TextView;

import com.dorsatix.android.R;
import com.dorsatix.android.views.RCImageView;

/**
 * A ViewHolder is a way to the views. It improves the performance of the
 * Activities.
 * 
 */
public class EtablissementViewHolder {

	public TextView nameText;
	public TextView distanceText;
	public TextView subtitleText;
	public TextView descText;
	public TextView menusText;
	public TextView nightsText;
	public RCImageView etabImage;

	/**
	 * Create a new holder from the given convertView, map the cell TextViews
	 * and the ImageView
	 * 
	 * @param convertView
	 */
	public static void getConvertView(View convertView) {

		// Every lookup below returns null if the cell layout lacks that id; the holder keeps the
		// null and callers would fail on first use.
		EtablissementViewHolder holder = new EtablissementViewHolder();
		holder.nameText = (TextView) convertView
				.findViewById(R.id.cell_etablissement_title_text);
		holder.distanceText = (TextView) convertView
				.findViewById(R.id.cell_etablissement_distance_text);
		holder.subtitleText = (TextView) convertView
				.findViewById(R.id.cell_etablissement_subtitle_text);
		holder.descText = (TextView) convertView
				.findViewById(R.id.cell_etablissement_desc_text);
		holder.menusText = (TextView) convertView
				.findViewById(R.id.cell_etablissement_desc_menus_text);
		holder.nightsText = (TextView) convertView
				.findViewById(R.id.cell_etablissement_desc_nights_text);
		holder.etabImage = (RCImageView) convertView
				.findViewById(R.id.cell_etablissement_image);
		holder.etabImage
				.setDefaultImageResource(R.drawable.min_shadow_no_image2);

		// Attaching the holder as the tag lets a recycled view skip these findViewById lookups on
		// the next bind.
		convertView.setTag(holder);

	}
}
