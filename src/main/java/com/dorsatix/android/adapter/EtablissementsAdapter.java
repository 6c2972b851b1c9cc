/*
 * Binds establishments to list rows showing name, distance, image, subtitle, city and a price line
 * with a converted amount in the user's selected currency, and filters them by text. getView picks
 * one price per row and passes it through addCurrencyWithSinglePrice; the Synxis flag selects the
 * available price, and otherwise the room minimum or apartment minimum is used. The filter
 * rebuilds the shown list from RCGlobal's full set, tells the change listener and refreshes. In
 * favourites mode, a long press opens a delete-or-open dialog, and the isLongClicked flag stops
 * the click that follows from also opening the detail screen. Instances are made through the
 * nested Builder, because the constructor is private.
 */
package com.dorsatix.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.dorsatix.android.R;
import com.dorsatix.android.activities.EtablissementActivity;
import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.Currency;
import com.dorsatix.android.bean.Etablissement;
import com.dorsatix.android.fragments.AbstractListEtablissementsFragment;
import com.dorsatix.android.holder.EtablissementViewHolder;
import com.dorsatix.android.utils.DeviseUtils;
import com.dorsatix.android.utils.EtablissementUtils;
import com.dorsatix.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EtablissementsAdapter extends BaseAdapter implements Filterable {

    private Context context;
    /**
     * The list shown by the adapter. removeItemAtPosition changes it in place, so a deletion also
     * changes the caller's list when that same instance was passed in; publishResults replaces it
     * with the filter's list.
     */
    private List<com.dorsatix.android.bean.Etablissement> etablissements;
    private LayoutInflater layoutInflater;
    /**
     * Compared with RCConstants.TYPE_FAVORITES in getView. It is fixed per instance, so either
     * every row gets the long-press and click handlers or no row does.
     */
    private int type;
    /**
     * The most recently shown favourites dialog; the delete button dismisses the dialog through
     * this field.
     */
    private AlertDialog aDialog;
    /**
     * Set by a long press and cleared either by the next row click or by the dialog closing.
     */
    private boolean isLongClicked;
    private boolean isSynxisChecked = false;
    /**
     * The establishment's currency from the last conversion. It is shared across rows and only
     * refreshed when the currency table is loaded.
     */
    private Currency currency;
    private AbstractListEtablissementsFragment.ListEtablissementsChangedListener listEtablissementsChangedListener;

    private EtablissementsAdapter(Context context, List<Etablissement> etablissements, int type, boolean isSynxisChecked) {
        this.etablissements = etablissements;
        this.context = context;
        this.type = type;
        this.isSynxisChecked = isSynxisChecked;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListEtablissementsChangedListener(AbstractListEtablissementsFragment.ListEtablissementsChangedListener listEtablissementsChangedListener) {
        this.listEtablissementsChangedListener = listEtablissementsChangedListener;
    }

    public List<com.dorsatix.android.bean.Etablissement> getEtablissements() {
        return etablissements;
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return etablissements == null ? 0 : etablissements.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only for an empty list; a position outside the list still throws from
        // List.get.
        return getCount() > 0 ? etablissements.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after a favourite is removed.
        return position;
    }

    /**
     * Takes a "price CODE" string and appends, after the code, the amount converted to the
     * selected currency in parentheses. For example, "120 CHF" with EUR selected becomes "120 CHF
     * (<converted> EUR)". Without a loaded currency table, the message comes back unchanged.
     */
    private String addCurrencyWithSinglePrice(String originalMessage, com.dorsatix.android.bean.Etablissement et) {
        String currencyRegex;
        String messageResult = originalMessage;

        if (RCGlobal.getInstance().getCurrencies() != null && RCGlobal.getInstance().getCurrencies().size() > 0) {
            currency = DeviseUtils.getCurrencyForCode(et.getCodeIso());
        }

        if (RCGlobal.getInstance().getCurrencies() != null && RCGlobal.getInstance().getCurrencies().size() > 0) {
            // The range form "min-max CODE" is tried first; if it matches several times, only the
            // last match's bounds are kept.
            currencyRegex = "([0-9]{1,20})-([0-9]{1,20}) ([A-Z]{3})";
            Pattern pattern = Pattern.compile(currencyRegex);
            Matcher matcher = pattern.matcher(messageResult);

            String newMessage = "";

            String price = "";
            boolean isDoubleRange = false;
            String matcherMin = "";
            String matcherMax = "";
            while (matcher.find()) {
                isDoubleRange = true;
                matcherMin = matcher.group(1);
                matcherMax = matcher.group(2);
            }

            if (isDoubleRange) {
                // EUR prices are converted with the selected currency's rate alone; other codes
                // also pass the establishment currency's rate.
                if (et.getCodeIso().equals(RCConstants.EUR)) {
                    // String.replace rewrites every occurrence of the code in the message, not
                    // just the one after the matched price.
                    newMessage += messageResult.replace(et.getCodeIso(), et.getCodeIso() + " (" + DeviseUtils.switchToTaux(matcherMin, RCGlobal.getInstance().getSelectedCurrency().getDV_TAUX()) + "-" + DeviseUtils.switchToTaux(matcherMax, RCGlobal.getInstance().getSelectedCurrency().getDV_TAUX()) + " " + RCGlobal.getInstance().getSelectedCurrency().getDV_CODE_ISO() + ")");
                } else  {
                    newMessage += messageResult.replace(et.getCodeIso(), et.getCodeIso() + " (" + DeviseUtils.switchToTaux(matcherMin, currency.getDV_TAUX(), RCGlobal.getInstance().getSelectedCurrency().getDV_TAUX()) + "-" + DeviseUtils.switchToTaux(matcherMax, currency.getDV_TAUX(), RCGlobal.getInstance().getSelectedCurrency().getDV_TAUX()) + " " + RCGlobal.getInstance().getSelectedCurrency().getDV_CODE_ISO() + ")");
                }

            } else {
                // Each single-price match appends a whole rewritten copy of the message to
                // newMessage, so callers here pass exactly one price followed by its code.
                currencyRegex = "([0-9]{1,20}) ([A-Z]{3})";
                pattern = Pattern.compile(currencyRegex);
                matcher = pattern.matcher(messageResult);

                while (matcher.find()) {
                    price = matcher.group(1);

                    if (et.getCodeIso().equals(RCConstants.EUR)) {
                        newMessage += messageResult.replace(et.getCodeIso(), et.getCodeIso() + " (" + DeviseUtils.switchToTaux(price, RCGlobal.getInstance().getSelectedCurrency().getDV_TAUX()) + " " + RCGlobal.getInstance().getSelectedCurrency().getDV_CODE_ISO() + ")");
                    } else  {
                        newMessage += messageResult.replace(et.getCodeIso(), et.getCodeIso() + " (" + DeviseUtils.switchToTaux(price, currency.getDV_TAUX(), RCGlobal.getInstance().getSelectedCurrency().getDV_TAUX()) + " " + RCGlobal.getInstance().getSelectedCurrency().getDV_CODE_ISO() + ")");
                    }

                }
            }

            // If no pattern matched, newMessage stays empty and the original text is returned.
            messageResult = newMessage != null && !newMessage.equals("") ? newMessage : originalMessage;
        }

        return messageResult;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // getTag below must return the holder, so the view has to go through
            // EtablissementViewHolder here when it is inflated.
            convertView = layoutInflater.inflate(R.layout.cell_etablissement, null);
            EtablissementViewHolder.getConvertView(convertView);
        }

        final com.dorsatix.android.bean.Etablissement etablissement = (com.dorsatix.android.bean.Etablissement) getItem(position);

        EtablissementViewHolder vh = (EtablissementViewHolder) convertView.getTag();
        vh.nameText.setText(etablissement.getNomL());

        // distance
        if (RCGlobal.getInstance().isLocalizationAllowed(context)) {
            // The text is cleared when localisation is off, so a recycled row does not keep
            // another establishment's distance.
            vh.distanceText.setText(EtablissementUtils.getFormattedDistanceWithUser(etablissement));
        } else {
            vh.distanceText.setText("");
        }

        vh.etabImage.loadImage(etablissement.getImgHd());

        // subtitle
        vh.descText.setText(etablissement.getSousTitre());

        // city
        vh.subtitleText.setText(etablissement.getVille().toUpperCase());

        // determine available price
        String availablePrice = null;

        // Synxis available price
        if (isSynxisChecked && etablissement.getAvailablePrice() != null) {
            // Priority order is Synxis available price, then room minimum, then apartment minimum,
            // and "0" counts as no price. For example, with the flag off, chbreMini "0" and
            // apptMini "85", the row shows 85.
            availablePrice = etablissement.getAvailablePrice();
        } else if (!StringUtils.isEmpty(etablissement.getChbreMini()) && !etablissement.getChbreMini().equals("0")) { // else minimum room price
            availablePrice = etablissement.getChbreMini();
        } else if (!StringUtils.isEmpty(etablissement.getApptMini()) && !etablissement.getApptMini().equals("0")) { // else minimum apartment price
            availablePrice = etablissement.getApptMini();
        }

        // In Synxis mode, menusText holds the availability label instead of a menu price.
        if (isSynxisChecked) {
            // menusText = room available label
            vh.menusText.setText(context.getString(R.string.room_available).toUpperCase());
        }

        if (isSynxisChecked) {
            if (availablePrice != null) {

                vh.nightsText.setVisibility(View.VISIBLE);

                // The price is parsed as a double and truncated, so "149.90" becomes 149; a
                // non-numeric string throws NumberFormatException.
                int priceToShow = (int) (Double.parseDouble(availablePrice));
                String str = addCurrencyWithSinglePrice(priceToShow + " " + etablissement.getCodeIso(), etablissement);
                vh.nightsText.setText(context.getString(R.string.ranging_from).toUpperCase() + " " + str);
            } else {
                vh.nightsText.setVisibility(View.GONE);
            }
        } else {
            if (availablePrice != null) {
                vh.nightsText.setVisibility(View.VISIBLE);
                // Outside Synxis mode, the price string is used as stored, with no parsing.
                String str = addCurrencyWithSinglePrice(availablePrice + " " + etablissement.getCodeIso(), etablissement);
                vh.nightsText.setText(context.getString(R.string.nights_starting_at, str, ""));
            } else {
                vh.nightsText.setVisibility(View.GONE);
            }

            // menusText = minimum menu price
            if (StringUtils.isEmpty(etablissement.getRestMini()) || etablissement.getRestMini().equals("0")) {
                // A restaurant minimum that is empty or "0" hides the menu line.
                vh.menusText.setVisibility(View.GONE);
            } else {
                String str = addCurrencyWithSinglePrice(etablissement.getRestMini() + " " + etablissement.getCodeIso(), etablissement);
                vh.menusText.setText(context.getString(R.string.menus_starting_at, str, ""));
                vh.menusText.setVisibility(View.VISIBLE);
            }
        }

        // favorites list
        if (type == RCConstants.TYPE_FAVORITES) {
            // A new listener is set on each bind so that it captures the current row's
            // establishment and position.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View longClickedView) {
                    // Marks the long press so a click that Android may deliver while its dialog
                    // is open is swallowed.
                    isLongClicked = true;
                    // Kept so the delete handler can animate the row that was pressed.
                    final View parentView = longClickedView;

                    View layoutAlertDialogFv = layoutInflater.inflate(R.layout.alert_dialog_favorites, null);
                    layoutAlertDialogFv.findViewById(R.id.alert_dialog_favorites_delete_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismissing first also runs the dismiss listener, which clears
                            // isLongClicked.
                            aDialog.dismiss();

                            Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right);
                            // The removal below is posted after the same 500 ms, so the row is
                            // deleted once it has slid out.
                            anim.setDuration(500);
                            parentView.startAnimation(anim);

                            // The click runs on the main thread, so this Handler posts back to the
                            // main looper.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // The row's establishment is looked up again, as the list may
                                    // have changed during the delay; the favourite goes either way.
                                    int index = etablissements.indexOf(etablissement);
                                    RCGlobal.getInstance().removeFavorite(etablissement.getIdEtab());
                                    if (index >= 0) {
                                        removeItemAtPosition(index);
                                    }
                                }
                            }, anim.getDuration());
                        }
                    });

                    layoutAlertDialogFv.findViewById(R.id.alert_dialog_favorites_details_layout).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, EtablissementActivity.class);
                            // Looks up the item by the position captured when the row was bound.
                            intent.putExtra(RCConstants.ID_ETABLISSEMENT, ((com.dorsatix.android.bean.Etablissement)getItem(position)).getIdEtab());
                            context.startActivity(intent);
                        }
                    });

                    AlertDialog.Builder adb = new AlertDialog.Builder(context);
                    adb.setView(layoutAlertDialogFv);
                    adb.setTitle(etablissement.getNomL());
                    // The empty listener is enough, because AlertDialog closes itself when its
                    // buttons are pressed.
                    adb.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    // show() returns the dialog that is now displayed, and it is stored so the
                    // delete button can dismiss it.
                    aDialog = adb.show();
                    // No click follows a handled long press, so the flag is cleared when the dialog
                    // closes, whichever way.
                    aDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            isLongClicked = false;
                        }
                    });

                    return true;
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swallows one click after a long press instead of opening the detail screen.
                    if (isLongClicked) {
                        isLongClicked = false;
                    } else {
                        Intent intent = new Intent(context, EtablissementActivity.class);
                        intent.putExtra(RCConstants.ID_ETABLISSEMENT, ((com.dorsatix.android.bean.Etablissement) getItem(position)).getIdEtab());
                        context.startActivity(intent);
                    }
                }
            });
        }

        return convertView;
    }

    public void removeItemAtPosition(final int position) {
        etablissements.remove(position);
        // Refreshes the list view at once, so the positions captured in row listeners must be
        // rebound.
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // From here on, the adapter shows the filtered list, so deletions act on it and
                // not on the earlier list.
                etablissements = (List<Etablissement>) results.values;
                if (listEtablissementsChangedListener != null) {
                    listEtablissementsChangedListener.onListEtablissementsChanged(etablissements);
                }

                EtablissementsAdapter.this.notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                List<com.dorsatix.android.bean.Etablissement> FilteredArrList;

                FilteredArrList = new ArrayList<com.dorsatix.android.bean.Etablissement>();
                String query = constraint.toString().toLowerCase();
                // Every query searches the full set from RCGlobal, not the current list, so
                // successive queries do not narrow each other.
                List<com.dorsatix.android.bean.Etablissement> allEtablissements = RCGlobal.getInstance().getEtablissementsForced();

                Log.i("INFO", ">> start search");
                long start = System.currentTimeMillis();

                // The else-if chain adds each establishment at most once, on the first field that
                // contains the query: name, city, country, chef, chefCuisinie, then descriptif. An
                // empty query matches everything, since contains("") is true.
                for (com.dorsatix.android.bean.Etablissement data : allEtablissements) {

                    if (data.getNomL().toLowerCase().contains(query)) {
                        FilteredArrList.add(data);
                    } else if (data.getVille().toLowerCase().contains(query)) {
                        FilteredArrList.add(data);
                    } else if (data.getCountryName().toLowerCase().contains(query)) {
                        FilteredArrList.add(data);
                    } else if (data.getChef().toLowerCase().contains(query)) {
                        FilteredArrList.add(data);
                    } else if (data.getChefCuisinie().toLowerCase().contains(query)) {
                        FilteredArrList.add(data);
                    } else if (data.getDescriptif().toLowerCase().contains(query)) {
                        FilteredArrList.add(data);
                    }
                }
                Log.i("INFO", ">> end search (" + (System.currentTimeMillis() - start) + " ms)");
                results.count = FilteredArrList.size();
                results.values = FilteredArrList;

                return results;
            }
        };

        return filter;
    }

    /**
     * Fields left unset stay null, 0 or false; build always passes the listener on, even when it
     * is null.
     */
    public static class Builder {
        private AbstractListEtablissementsFragment.ListEtablissementsChangedListener listEtablissementsChangedListener;
        private Context context;
        private List<Etablissement> etablissements;
        private int type;
        private boolean synxis;

        private Builder() {
        }

        public static Builder anEtablissementsAdapter() {
            return new Builder();
        }

        public Builder withListEtablissementsChangedListener(AbstractListEtablissementsFragment.ListEtablissementsChangedListener listEtablissementsChangedListener) {
            this.listEtablissementsChangedListener = listEtablissementsChangedListener;
            return this;
        }

        public Builder withContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder withEtablissements(List<Etablissement> etablissements) {
            this.etablissements = etablissements;
            return this;
        }

        public Builder withType(int type) {
            this.type = type;
            return this;
        }

        public Builder withSynxis(boolean synxis) {
            this.synxis = synxis;
            return this;
        }

        public EtablissementsAdapter build() {
            EtablissementsAdapter etablissementsAdapter = new EtablissementsAdapter(context, etablissements, type, synxis);
            etablissementsAdapter.setListEtablissementsChangedListener(listEtablissementsChangedListener);
            return etablissementsAdapter;
        }
    }
}
