/*
 * Hosts an establishment screen. The main container first shows an EtablissementFragment and can
 * be swapped for a GalleryFragment through loadGalleryFragment. The Etablissement is set from
 * outside through setEtablissement and is handed back across configuration changes by
 * onRetainCustomNonConfigurationInstance. After such a change, onCreate rebuilds the image list
 * from it. The image list and the current position are kept here and exposed through getImages,
 * getPosition and setPosition.
 */
package com.dorsatix.android.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;

import com.dorsatix.android.R;
import com.dorsatix.android.activities.abs.RCFragmentActivity;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.Etablissement;
import com.dorsatix.android.fragments.EtablissementFragment;
import com.dorsatix.android.fragments.GalleryFragment;

import java.util.ArrayList;
import java.util.List;

public class EtablissementActivity extends RCFragmentActivity {

	private Etablissement etablissement;
	
	private List<String> images;
	private int position;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_etablissement);
		
		getSupportActionBar().setTitle("");
		
		// This is non-null only after a configuration change. On a first launch both etablissement
		// and images stay null until setEtablissement or loadGalleryFragment sets them.
		etablissement = (Etablissement) getLastCustomNonConfigurationInstance();
		if (etablissement != null) {
			// Set gallery images (HD photos followed by videos)
			images = new ArrayList<String>(etablissement.getPhotosHd());
			// Photos come first and videos follow. For example, 3 HD photos and 2 videos give a
			// 5-entry list.
			if (etablissement.getVideos() != null && etablissement.getVideos().size() > 0) {
				images.addAll(etablissement.getVideos());
			}
		}

		// On restore, the FragmentManager recreates the existing fragment itself, so adding one
		// here would duplicate it. Only the locale held by RCGlobal is reapplied to the resources.
		if (savedInstanceState == null) {
			// Instanciate the etablissement fragment
			addDynamicFragment();
		} else {
			DisplayMetrics dm = getResources().getDisplayMetrics();
	        Configuration conf = getResources().getConfiguration();
	        conf.locale = RCGlobal.getInstance().getLocale();
	        getResources().updateConfiguration(conf, dm);
		}
	}

	/**
	 * Dynamically add an etablissement fragment
	 */
	private void addDynamicFragment() {
		EtablissementFragment fg = new EtablissementFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.main_container, fg).commit();
	}

	public void loadGalleryFragment(List<String> images, int position) {
		GalleryFragment galleryFragment = new GalleryFragment();
		// The list is copied, so later changes to the caller's list do not alter the stored one.
		this.images = new ArrayList<String>(images);
		this.position = position;

		// replace
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.main_container, galleryFragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// The back stack entry lets Back return from the gallery to the establishment fragment.
		transaction.addToBackStack(null);

		transaction.commit();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return etablissement;
	}

	public List<String> getImages() {
		return images;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public Etablissement getEtablissement() {
		return etablissement;
	}

	public void setEtablissement(Etablissement etablissement) {
		this.etablissement = etablissement;
	}
}
