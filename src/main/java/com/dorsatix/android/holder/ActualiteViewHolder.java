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
public class ActualiteViewHolder {

	public TextView dateText;
	public TextView descText;
	public RCImageView actualiteImage;

	/**
	 * Create a new holder from the given convertView, map the date and
	 * description TextViews and the ImageView
	 * 
	 * @param convertView
	 */
	public static void getConvertView(View convertView) {

		// The holder is never returned; callers read it back through convertView.getTag(), so the
		// tag set below is its only owner.
		ActualiteViewHolder holder = new ActualiteViewHolder();

		holder.dateText = (TextView) convertView.findViewById(
				R.id.cell_actualite_date_text);
		holder.descText = (TextView) convertView
				.findViewById(R.id.cell_actualite_desc_text);
		holder.actualiteImage = (RCImageView) convertView
				.findViewById(R.id.cell_actualite_image);
		// The default image is set once here so recycled cells show it while no bitmap is loaded.
		holder.actualiteImage
				.setDefaultImageResource(R.drawable.min_shadow_no_image2);

		convertView.setTag(holder);

	}

}
