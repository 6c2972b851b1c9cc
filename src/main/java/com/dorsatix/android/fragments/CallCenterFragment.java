/*
 * Shows phone contacts for one establishment and a list of all call centers. The top block holds
 * either a fetched call center or the establishment's own number. onCreateView looks the
 * establishment up in the shared map by the ID in the activity's intent. onActivityCreated, which
 * runs after it, uses that establishment to decide which requests to start. Replies arrive in
 * requestSuccess keyed by loader ID: the single call center fills the top block, and the full list
 * fills the bottom block, which tablets reveal through the local contact button. Dial buttons
 * start ACTION_CALL intents with a tel: URI.
 */
package com.dorsatix.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsatix.android.R;
import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.CallCenter;
import com.dorsatix.android.bean.Etablissement;
import com.dorsatix.android.utils.EtablissementUtils;
import com.dorsatix.android.utils.JSONUtils;
import com.dorsatix.android.utils.StringUtils;
import com.dorsatix.android.views.RCTextView;

import java.util.List;

public class CallCenterFragment extends RCFragmentWithLoader
{
	/**
	 * Taken from the shared map in onCreateView and read by every view-building method that
	 * follows.
	 */
	private Etablissement etablissement;
	/**
	 * Set only in requestSuccess, just before initViewWithCallCenter reads it, including from the
	 * dial button's listener.
	 */
	private CallCenter callCenter;
	private View currentView;
	private LayoutInflater inflater;
	private List<CallCenter> callCenters;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		
		// The full list is requested in every case. The single call center is requested only when
		// getSynxis is non-empty; otherwise the view is built at once from the establishment's own
		// number.
		getAllCallCenters();
		if (!StringUtils.isEmpty(etablissement.getSynxis()))
		{

			getCallCenter();
		}
		else
			initViewWithEtab();
		
		setHasOptionsMenu(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		((ActionBarActivity) getActivity()).getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.logo_shortsize));
		this.inflater = inflater;
		currentView = inflater.inflate(R.layout.fragment_callcenter, null);
		// The establishment ID comes from the hosting activity's intent, not from fragment
		// arguments; this replaces any value given to setEtablissement earlier.
		etablissement = RCGlobal.getInstance().getEtablissementsMap().get(getActivity().getIntent().getStringExtra(RCConstants.ID_ETABLISSEMENT));
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(etablissement.getNomL());
		// On tablets the local contact button swaps the top block for the bottom one, which holds
		// the call center list.
		if(RCGlobal.getInstance().isTablet()){
			View localContactButton = currentView.findViewById(R.id.fragment_call_center_local_contact);
			localContactButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					currentView.findViewById(R.id.fragment_call_center_top).setVisibility(View.GONE);
					currentView.findViewById(R.id.fragment_call_center_bottom).setVisibility(View.VISIBLE);
					
				}
			});
		}
		return currentView;

	}
	
	private void initCallCenterList(){
		LinearLayout layout = (LinearLayout)currentView.findViewById(R.id.fragment_call_center_bottom);
		// Runs only while the bottom block still has its single initial child, so a second reply
		// adds no rows. With three call centers it grows from 1 to 7 children, a row plus a
		// separator for each.
		if(layout.getChildCount() == 1 ){
			for (CallCenter callCenter : callCenters){
				
				View callcenterItem= inflater.inflate(R.layout.cell_call_center, null);
				
				((TextView)callcenterItem.findViewById(R.id.cell_call_center_lang)).setText(Html.fromHtml(callCenter.getNom()));
				((TextView)callcenterItem.findViewById(R.id.cell_call_center_numero)).setText(callCenter.getTelephone());
					
					
					layout.addView(callcenterItem);
					
					addSeparator(layout);
			}
		}
		
	}

	private void initViewWithCallCenter()
	{
		// Tablets also get the establishment's number as an extra line; phones only get the header
		// text.
		if(RCGlobal.getInstance().isTablet()){
			((TextView)currentView.findViewById(R.id.fragment_call_center_entete_concierge)).setText(getString(R.string.call_center_entete_tablet_second));
			currentView.findViewById(R.id.fragment_call_center_separator).setVisibility(View.VISIBLE);
			TextView callEtablissement = ((TextView)currentView.findViewById(R.id.fragment_call_center_call_etab));
			callEtablissement.setText(getString(R.string.call_center_entete_etab_call_etab,etablissement.getNumTelephone()));
			callEtablissement.setVisibility(View.VISIBLE);
		}
		else
			((TextView)currentView.findViewById(R.id.fragment_call_center_entete)).setText(getString(R.string.call_center_entete));

		Button tel = (Button)currentView.findViewById(R.id.fragment_call_center_numero);
		// The listener reads the callCenter field when tapped, so the number dialled follows the
		// latest reply.
		tel.setText(callCenter.getTelephone());
		tel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String uri = "tel:" + callCenter.getTelephone() ;
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse(uri));
				startActivity(intent);
			}
		});
		((TextView)currentView.findViewById(R.id.fragment_call_center_texte)).setText(callCenter.getTexte());
		LinearLayout textLayout = (LinearLayout)currentView.findViewById(R.id.fragment_call_center_top);
		// Only when the top block holds exactly three children; adding a separator and three text
		// lines brings it to seven, so a repeat call skips this.
		if(textLayout.getChildCount() == 3 ){
			View separator = new View(getActivity());
			LinearLayout.LayoutParams lparams= new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 1);
			lparams.setMargins(0, 10, 0, 10);
			separator.setLayoutParams(lparams);
			separator.setBackgroundColor(getResources().getColor(R.color.color_dark_grey));
			textLayout.addView(separator);
			addTextWithStyle(textLayout,getString(R.string.call_center_ou_etab),R.style.GreyBlueBiggerText);
			addTextWithStyle(textLayout,etablissement.getNumTelephone(),R.style.GreyBlueBoldBiggerText);
			addTextWithStyle(textLayout,"("+getString(R.string.call_center_heure)+" "+EtablissementUtils.getCurrentTime(etablissement.getTimezoneId())+")",R.style.DarkGreySmallerText);
		}
	}

	private void initViewWithEtab()
	{
		if(RCGlobal.getInstance().isTablet()){
			((TextView)currentView.findViewById(R.id.fragment_call_center_entete_concierge)).setText(getString(R.string.call_center_entete_etab_tablet_second));
		}
		else
			((TextView)currentView.findViewById(R.id.fragment_call_center_entete)).setText(getString(R.string.call_center_entete_etab));

		Button tel = (Button)currentView.findViewById(R.id.fragment_call_center_numero);
		tel.setText(etablissement.getNumTelephone());
		tel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The analytics event is sent before dialling, tagged with the number called.
				sendEvent("CallCenter_Reservation","Appel"+ "_"+etablissement.getNumTelephone());
				String uri = "tel:" + etablissement.getNumTelephone() ;
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse(uri));
				startActivity(intent);
			}
		});
		LinearLayout textLayout = (LinearLayout)currentView.findViewById(R.id.fragment_call_center_top);
		// Appends the current time in the establishment's time zone, white text on tablets and
		// dark grey on phones.
		addTextWithStyle(textLayout,"("+getString(R.string.call_center_heure)+" "+EtablissementUtils.getCurrentTime(etablissement.getTimezoneId())+")",RCGlobal.getInstance().isTablet() ? R.style.WhiteSmallerText : R.style.DarkGreySmallerText);

	}
	
	
	/**
	 * Adds a full-width, centred RCTextView, styled by the given text appearance resource, at the
	 * end of the layout.
	 */
	private void addTextWithStyle(LinearLayout textLayout,String string,int style){
		RCTextView text = new RCTextView(getActivity());
		ViewGroup.LayoutParams lparams= new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		text.setTextAppearance(getActivity(), style);
		text.setLayoutParams(lparams);
		text.setText(string);
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		textLayout.addView(text);
	}
	
	/**
	 * Adds a 1-pixel rule inset 30 on each side and spaced 10 above and below, lighter grey on
	 * tablets.
	 */
	private void addSeparator(LinearLayout textLayout){
		View separator = new View(getActivity());
		LinearLayout.LayoutParams lparams= new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		lparams.setMargins(30, 10, 30, 10);
		separator.setLayoutParams(lparams);
		if(RCGlobal.getInstance().isTablet())
			separator.setBackgroundColor(getResources().getColor(R.color.color_light_grey));
		else
			separator.setBackgroundColor(getResources().getColor(R.color.color_dark_grey));
		
		textLayout.addView(separator);
	}

	@Override
	public void requestSuccess(int loaderId, String content)
	{
		super.requestSuccess(loaderId, content);

		// If the reply gives no call center, or one with no ID, a bundled raw resource named
		// callcenter_ plus the current language string is parsed instead.
		if (loaderId == RCConstants.REQUEST_OPERATION_CALL_CENTER){
			callCenter = JSONUtils.getCallCenter(content);
			if(callCenter==null|| callCenter.getId() == null){
				callCenter = JSONUtils.getCallCenter(getActivity(), getResources().getIdentifier("callcenter_"+RCGlobal.getInstance().getCurrentLanguageString(), "raw", "com.dorsatix.android"));
			}
			initViewWithCallCenter();
		}
		else if (loaderId == RCConstants.REQUEST_OPERATION_CALL_CENTER_ALL){
			// The list reply only fills the bottom block, and initCallCenterList ignores it if
			// rows are already there.
			callCenters = JSONUtils.getAllCallCenters(content);
			initCallCenterList();
		}
	}

	public Etablissement getEtablissement()
	{
		return etablissement;
	}

	public void setEtablissement(Etablissement etablissement)
	{
		this.etablissement = etablissement;
	}
}
