/*
 * Pager adapter that shows one page per nearby establishment, each with its name, tagline, city
 * with distance to the user, and first HD photo. instantiateItem builds and attaches a page and
 * returns the page view itself as its key. isViewFromObject compares against that key, and
 * destroyItem removes the view and cancels any pending image load. Tapping a page opens the
 * establishment screen for that position.
 */
package com.dorsatix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsatix.android.R;
import com.dorsatix.android.activities.EtablissementActivity;
import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.bean.Etablissement;
import com.dorsatix.android.utils.EtablissementUtils;
import com.dorsatix.android.utils.PicassoTransformer;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AroundMeEtablissementsAdapter extends PagerAdapter implements IconPagerAdapter {
	private LayoutInflater inflater;
	private List<Etablissement> etablissements = new ArrayList<Etablissement>();
	private Context context;
	private Picasso picasso;

	public AroundMeEtablissementsAdapter(Context activityContext, List<Etablissement> etablissements) {
		this.inflater = (LayoutInflater)activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A copy is kept, so later changes to the caller's list do not alter the page count the
		// pager already knows.
		this.etablissements = new ArrayList<Etablissement>(etablissements);
		this.context = activityContext;
		this.picasso = Picasso.with(activityContext);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Etablissement etab = etablissements.get(position);

		View view = inflater.inflate(R.layout.around_me_item, null);
		ImageView image = (ImageView)view.findViewById(R.id.fragment_around_me_image);
		TextView titleTxt = (TextView)view.findViewById(R.id.fragment_around_me_title); 
		TextView subtitleTxt = (TextView)view.findViewById(R.id.fragment_around_me_subtitle);
		TextView locationTxt = (TextView)view.findViewById(R.id.fragment_around_me_location);
		final View progressLayout = view.findViewById(R.id.progress_layout);
		final View progressBar = view.findViewById(R.id.progress);
		
		titleTxt.setText(etab.getNomL());
		subtitleTxt.setText(etab.getAccroche());
		// The distance is formatted by EtablissementUtils relative to the user's position and
		// combined with the city through the around_me_location string.
		locationTxt.setText(context.getString(R.string.around_me_location, etab.getVille(), EtablissementUtils.getFormattedDistanceWithUser(etab)));

		if (etab.getPhotosHd() != null && etab.getPhotosHd().size() > 0) {			
			String imageUrl = etab.getPhotosHd().get(0); 

			// Only the first HD photo is loaded. On success the whole progress layout is hidden,
			// and on error only the spinner is hidden. When there are no photos, a fixed
			// placeholder drawable is used instead.
			picasso.load(imageUrl).transform(new PicassoTransformer(image))
			.into(image, new Callback.EmptyCallback() {
				@Override public void onSuccess() {
					progressLayout.setVisibility(View.GONE);
				}
				
				@Override
				 public void onError() {
					progressBar.setVisibility(View.GONE);
				}
			  });
		} else
			image.setImageResource(R.drawable.no_connexion);
		// The listener keeps the position rather than the establishment and looks it up in the
		// copied list when clicked.
		view.setOnClickListener(new OnTitleLayoutClickListener(position));
		container.addView(view);
		return view;
	}
	
	@Override
	public int getIconResId(int index) {
		// Every page shows the same circle icon in the indicator.
		return R.drawable.viewpager_circle;
	}

	@Override
	public int getCount() {
		return etablissements == null ? 0 : etablissements.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the page view, so an identity comparison is
		// enough.
		return view == object;
	}
	
	 @Override
	 public void destroyItem(ViewGroup container, int position, Object object) {
	     Log.d("AroundMeAdapter", "destroyItem at " + position);
	     // The cancel applies only when the page root is a RelativeLayout. Cancelling stops a late
	     // load from writing into a page that has been removed.
	     if (object instanceof RelativeLayout) {
		     ImageView imageView = (ImageView) ((RelativeLayout)object).findViewById(R.id.fragment_around_me_image);
		     if (imageView != null)
		    	 picasso.cancelRequest(imageView);
	     }
	     container.removeView((View) object);
	 }
	
	public class OnTitleLayoutClickListener implements View.OnClickListener {
		private int position;
		
		public OnTitleLayoutClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Only the establishment id is passed, under the ID_ETABLISSEMENT extra.
			Intent i = new Intent(context, EtablissementActivity.class);
			i.putExtra(RCConstants.ID_ETABLISSEMENT, etablissements.get(position).getIdEtab());
			context.startActivity(i);
		}
	}
}
