package com.dorsatix.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.dorsatix.android.R;
import com.dorsatix.android.activities.VideoActivity;
import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.bean.Actualite;
import com.dorsatix.android.utils.StringUtils;
import com.dorsatix.android.views.RCImageView;

import java.text.SimpleDateFormat;

/**
 * 
 * Fragment where the selected actualite is shown
 * 
 */
public class ActualiteFragment extends RCFragmentWithLoader
{
	private Actualite actualite;
	
	private TextView dateText;
	private TextView titleText;
	private TextView descText;
	
	private RCImageView imageView;
	private LinearLayout videoButton;
	private final static SimpleDateFormat FORMATTER = new SimpleDateFormat("MMMM yyyy");

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// Destroying loader 6 first means a result cached from an earlier video request is not
		// delivered again, which would reopen the video screen on resume.
		getActivity().getSupportLoaderManager().destroyLoader(RCConstants.REQUEST_OPERATION_VIDEO);
		
		updateViews();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_actualite, null);
		
		dateText = (TextView) v.findViewById(R.id.fragment_actualite_date_text);
		titleText = (TextView) v.findViewById(R.id.fragment_actualite_title_text);
		descText = (TextView) v.findViewById(R.id.fragment_actualite_desc_text);
		imageView = (RCImageView) v.findViewById(R.id.fragment_actualite_image);
		videoButton = (LinearLayout) v.findViewById(R.id.fragment_actualite_video_button);

		return v;
	}

	/**
	 * Rebinds every view from the "EXTRA_ACTUALITE" argument on each resume; the argument must be
	 * present, or the calls on actualite fail.
	 */
	public void updateViews()
	{
		actualite = getArguments().getParcelable(RCConstants.EXTRA_ACTUALITE);

		imageView.loadImage(actualite.getDesc().getImage());
		
		// The pattern "MMMM yyyy" shows only month name and year, so a date like the 5th of March
		// 2014 prints as "March 2014" in the default locale.
		dateText.setText(FORMATTER.format(actualite.getDateDebut()));
		descText.setText(actualite.getDesc().getText());
		titleText.setText(actualite.getDesc().getTitre());
		
		// Without a video id the button is hidden instead of given a listener, so a tap never
		// requests an empty id; with one it is shown again, as the fragment is reused.
		if (!StringUtils.isEmpty(actualite.getDesc().getVideoId())) {
			videoButton.setVisibility(View.VISIBLE);
			videoButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					sendEvent("Actu_Bouton_Video", "Actu_Bouton_Video" + "_" + actualite.getDesc().getVideoId());
					getFluxVideo(actualite.getDesc().getVideoId());
				}
			});
		} else
			videoButton.setVisibility(View.GONE);
	}

	@Override
	public void requestSuccess(int loaderId, String content)
	{
		super.requestSuccess(loaderId, content);

		// Loader 6 carries the video stream lookup; its JSON must hold a "streamUrl" string, which
		// is passed to VideoActivity as "EXTRA_URL". A reply that is not an object or has no
		// "streamUrl" shows the data error.
		if (loaderId == RCConstants.REQUEST_OPERATION_VIDEO)
			try
			{
				JsonParser parser = new JsonParser();
				JsonElement json = parser.parse(content);
				JsonObject jsonO = json.isJsonObject() ? json.getAsJsonObject() : null;
				if (jsonO != null && jsonO.has("streamUrl"))
				{
					String streamUrl = jsonO.get("streamUrl").getAsString();

					Intent intent = new Intent(getActivity(), VideoActivity.class);
					intent.putExtra(RCConstants.EXTRA_URL, streamUrl);
					startActivity(intent);
				}
				else
					Toast.makeText(getActivity(), R.string.error_with_data, Toast.LENGTH_LONG).show();
			}
			catch (JsonParseException e)
			{
				Toast.makeText(getActivity(), R.string.error_with_data, Toast.LENGTH_LONG).show();
			}
	}
	
}
