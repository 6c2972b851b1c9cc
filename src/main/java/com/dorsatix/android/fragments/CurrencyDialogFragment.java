/*
 * Shows a dialog where the user picks a conversion currency, which is stored in the shared global
 * state. If currencies are already held there, the list appears at once. Otherwise a background
 * request fetches them, and jsonParsingEnded swaps the progress view for the list when it
 * finishes. Picking an item saves it, tells the target fragment through onActivityResult and
 * closes the dialog.
 */
package com.dorsatix.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorsatix.android.R;
import com.dorsatix.android.adapter.CurrencyAdapter;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.Currency;
import com.dorsatix.android.interfaces.JsonParserInterface;
import com.dorsatix.android.utils.AsyncTaskCurrencyRequest;

public class CurrencyDialogFragment extends DialogFragment implements JsonParserInterface
{
	private ListView	list;					// liste des devises de conversion
	private CurrencyAdapter	adapter;			// adapteur
	/**
	 * Kept across dialog re-creations so the list and its progress view are inflated only once.
	 */
	private View view;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		builder.setTitle(R.string.menu_currency);
		if(view == null){
			// Pass null as the parent view because its going in the dialog layout
			view = inflater.inflate(R.layout.dialog_currency, null);
			list = (ListView)view.findViewById(R.id.dialog_currency_list_view);
			list.setFastScrollEnabled(true);
		}
		else {
			 // A reused view that is still attached to the previous dialog is detached first,
			 // because a view can have only one parent.
			 ViewGroup parent = (ViewGroup) view.getParent();
			    parent.removeView(view);
		}
		
		// Both buttons only close the dialog; a choice is saved only by tapping a list item.
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {}
		});
				
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int pos,
					long id) {
				RCGlobal.getInstance().setSelectedCurrency((Currency) adapterView.getItemAtPosition(pos));
				Fragment fragment = getTargetFragment();
				
				// The target request code is passed as both the request code and the result code,
				// with no data Intent.
				if (fragment != null)
					fragment.onActivityResult(getTargetRequestCode(), getTargetRequestCode(), null);

				dismiss();
			}
		});
		
		// Set the layout for the dialog
		builder.setView(view);
		if(RCGlobal.getInstance().getCurrencies() != null &&RCGlobal.getInstance().getCurrencies().size() >0){
			view.findViewById(R.id.dialog_currency_list_view).setVisibility(View.VISIBLE);
			view.findViewById(R.id.dialog_currency_progress_layout).setVisibility(View.GONE);
			adapter = new CurrencyAdapter(getActivity());
			list.setAdapter(adapter);
		}
		else {
			AsyncTaskCurrencyRequest mAsyncTaskCurrencyRequest = new AsyncTaskCurrencyRequest(this);
			mAsyncTaskCurrencyRequest.execute("http://api.hotels.example/dsGHsfg4/currencies.json");
		}
		
		
		return builder.create();
	}
	/**
	 * The progress view is hidden even when nothing was loaded; in that case the list stays
	 * without an adapter.
	 */
	@Override
	public void jsonParsingEnded(int type) {
			view.findViewById(R.id.dialog_currency_list_view).setVisibility(View.VISIBLE);
			view.findViewById(R.id.dialog_currency_progress_layout).setVisibility(View.GONE);
			if(RCGlobal.getInstance().getCurrencies() != null &&RCGlobal.getInstance().getCurrencies().size() >0){
				adapter = new CurrencyAdapter(getActivity());
				list.setAdapter(adapter);
			}
	}	

}
