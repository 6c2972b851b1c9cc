/*
 * Shows a list of hotels (Etablissement objects) in one of five modes picked by the subclass
 * through setType: around me, favorites, history, by destination, or search by name. onCreate and
 * onCreateView run the subclass hooks initFragment and createView, and onResume loads the base
 * list for the mode into etablissements, sets the header and binds the adapter. A checkbox
 * switches between that full list and one cut down to hotels with availability, which is parsed
 * from an XML response in requestSuccess. displayedEtablissements holds what is currently listed
 * and is reported to an optional ListEtablissementsChangedListener. On tablets, list taps drive a
 * map fragment found from the parent fragment or activity.
 */
package com.dorsatix.android.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dorsatix.android.R;
import com.dorsatix.android.activities.EtablissementActivity;
import com.dorsatix.android.activities.SearchTabletActivity;
import com.dorsatix.android.activities.abs.RCFragmentActivity;
import com.dorsatix.android.adapter.EtablissementsAdapter;
import com.dorsatix.android.adapter.EtablissementsAdapter.Builder;
import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.Etablissement;
import com.dorsatix.android.bean.Region;
import com.dorsatix.android.utils.EtablissementUtils;
import com.dorsatix.android.utils.StringUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class AbstractListEtablissementsFragment extends RCFragmentWithLoader implements TextWatcher,
        TextView.OnEditorActionListener {

    /**
     * Destination shown in TYPE_BY_DESTINATION mode; setRegion must assign it before onResume
     * filters by it, and the header title is its getTitre.
     */
    protected Region region;

    /**
     * Toggles the availability filter; while a change is being applied it is disabled and drawn at
     * 0.4 alpha, then set back to enabled and full alpha.
     */
    private CompoundButton availableRoomsCheckBox;

    /**
     * headerTitle and headerTitleLayout are not looked up in onCreateView, so setHeaderTitle and
     * displayHeaderTitleLayout need them assigned before they are called.
     */
    protected TextView headerTitle;
    protected RelativeLayout headerTitleLayout;
    protected ListView listView;

    /**
     * One of the RCConstants TYPE_ values, set by setType at each onResume and used by nearly
     * every branch below.
     */
    protected int type;

    /**
     * Hotels currently listed, either a copy of etablissements or the availability-filtered
     * subset; this is the list handed to the changed listener.
     */
    protected ArrayList<Etablissement> displayedEtablissements = new ArrayList<>();
    /**
     * Base list for the current mode, reloaded at each onResume; null means the data could not be
     * loaded.
     */
    private List<Etablissement> etablissements;
    /**
     * lastClickedEtablissementId and firstClick keep the tablet two-tap state across item clicks:
     * the id of the hotel last centred on the map, and whether the next tap starts a new
     * selection.
     */
    private String lastClickedEtablissementId;

    private boolean firstClick = true;

    private EditText viewSearchEdit;
    private View customView;

    private RelativeLayout listLayout;
    private RelativeLayout noElementsLayout;
    private ImageView imageBackground;

    private ViewSwitcher viewSwitcher;
    private ImageView emptyImage;
    private TextView emptyTitle;
    private TextView emptySubtitle;

    private ListEtablissementsChangedListener listEtablissementsChangedListener;


    /**
     * Around-me toggle: when checked it asks for availability of the hotels that have a distance;
     * when unchecked it rebinds the full list, restores the header count and
     * displayedEtablissements, and re-enables the box at once, since no response is awaited.
     */
    private View.OnClickListener aroundMeRoomsAvailableListener = new View.OnClickListener() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onClick(View v) {
            availableRoomsCheckBox.setEnabled(false);
            availableRoomsCheckBox.setAlpha(.4f);

            // In the checked branch the box stays disabled here; requestSuccess re-enables it when
            // an availability result arrives.
            if (availableRoomsCheckBox.isChecked()) {
                checkAvailabilityForEtabs(EtablissementUtils.filterEtablissementWithDistance());
            } else {
                listView.setAdapter(Builder.anEtablissementsAdapter().withContext(getActivity()).withEtablissements(etablissements).withType(type).build());

                setHeaderTitle(R.string.around_me_title, etablissements.size());
                resetDisplayedElement();
                if (listEtablissementsChangedListener != null) {
                    listEtablissementsChangedListener.onListEtablissementsChanged(displayedEtablissements);
                }
                availableRoomsCheckBox.setEnabled(true);
                availableRoomsCheckBox.setAlpha(1);
            }

        }
    };

    /**
     * Favorites toggle, built like the around-me one but checking availability for the stored
     * favorites list and using the my_favorites header.
     */
    private View.OnClickListener favoriteRoomsAvailableListener = new View.OnClickListener() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onClick(View v) {
            availableRoomsCheckBox.setEnabled(false);
            availableRoomsCheckBox.setAlpha(.4f);
            if (availableRoomsCheckBox.isChecked()) {
                checkAvailabilityForEtabs(etablissements);
            } else {
                listView.setAdapter(Builder.anEtablissementsAdapter().withContext(getActivity()).withEtablissements(etablissements).withType(type).build());

                setHeaderTitle(R.string.my_favorites, etablissements.size());
                resetDisplayedElement();
                if (listEtablissementsChangedListener != null) {
                    listEtablissementsChangedListener.onListEtablissementsChanged(displayedEtablissements);
                }
                availableRoomsCheckBox.setEnabled(true);
                availableRoomsCheckBox.setAlpha(1);

            }
        }
    };

    /**
     * History toggle, same flow as the favorites one with the my_history header.
     */
    private View.OnClickListener historyRoomsAvailableListener = new View.OnClickListener() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onClick(View v) {
            availableRoomsCheckBox.setEnabled(false);
            availableRoomsCheckBox.setAlpha(.4f);
            if (availableRoomsCheckBox.isChecked()) {
                checkAvailabilityForEtabs(etablissements);
            } else {
                listView.setAdapter(Builder.anEtablissementsAdapter().withContext(getActivity()).withEtablissements(etablissements).withType(type).build());
                setHeaderTitle(R.string.my_history, etablissements.size());
                resetDisplayedElement();
                if (listEtablissementsChangedListener != null) {
                    listEtablissementsChangedListener.onListEtablissementsChanged(displayedEtablissements);
                }
                availableRoomsCheckBox.setEnabled(true);
                availableRoomsCheckBox.setAlpha(1);
            }
        }
    };

    /**
     * Search toggle; it does nothing but disable the box while the results layout is hidden, which
     * is the case until at least three characters are typed.
     */
    private View.OnClickListener searchRoomsAvailableListener = new View.OnClickListener() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onClick(View v) {
            availableRoomsCheckBox.setEnabled(false);
            availableRoomsCheckBox.setAlpha(.4f);
            if (listLayout.getVisibility() == View.VISIBLE) {

                if (availableRoomsCheckBox.isChecked()) {
                    if (listView.getAdapter() != null) {
                        // Availability is asked only for the hotels matching the lowercased query,
                        // and only once an adapter exists.
                        checkAvailabilityForEtabs(EtablissementUtils.filterEtablissementsBySearch(viewSearchEdit.getText().toString().toLowerCase()));
                    }
                } else {
                    // Unchecking rebuilds the adapter from the global list and filters it again
                    // with the current text, as the new adapter starts unfiltered.
                    listView.setAdapter(Builder.anEtablissementsAdapter().withContext(getActivity()).withEtablissements(RCGlobal.getInstance().getEtablissementsForced()).withType(type).build());
                    EtablissementsAdapter adapter = (EtablissementsAdapter) listView.getAdapter();
                    if (adapter != null) {
                        adapter.getFilter().filter(viewSearchEdit.getText().toString());
                    }

                    setHeaderTitle(R.string.around_me_title, adapter.getCount());
                    resetDisplayedElement();
                    availableRoomsCheckBox.setEnabled(true);
                    availableRoomsCheckBox.setAlpha(1);

                }
            }
        }
    };

    /**
     * Destination toggle; when unchecked with an empty or null list it shows the load error
     * instead of binding an adapter, and the header count falls back to 0 for a null list.
     */
    private View.OnClickListener destinationRoomsAvailableListener = new View.OnClickListener() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onClick(View v) {
            availableRoomsCheckBox.setEnabled(false);
            availableRoomsCheckBox.setAlpha(.4f);

            if (availableRoomsCheckBox.isChecked()) {
                checkAvailabilityForEtabs(etablissements);
            } else {
                if (etablissements != null && etablissements.size() > 0) {
                    listView.setAdapter(Builder.anEtablissementsAdapter().withContext(getActivity()).withEtablissements(etablissements).withType(type).build());
                } else {
                    showErrorLoadDatas();
                }
                setHeaderTitle(region.getTitre(), etablissements != null ? etablissements.size() : 0);
                resetDisplayedElement();
                if (listEtablissementsChangedListener != null) {
                    listEtablissementsChangedListener.onListEtablissementsChanged(displayedEtablissements);
                }
                availableRoomsCheckBox.setEnabled(true);
                availableRoomsCheckBox.setAlpha(1);
            }
        }
    };

    /**
     * Called once from onCreate, before any view exists.
     */
    abstract protected void initFragment();

    /**
     * Called at the end of onCreateView, after the shared views are found, with the inflated root.
     */
    abstract protected void createView(View rootView);

    /**
     * Must assign type; onResume calls it first because setEmptyLayout and every later branch read
     * it.
     */
    abstract protected void setType();

    /**
     * Called only in TYPE_BY_DESTINATION mode in onResume, and must assign region before the list
     * is filtered by it.
     */
    abstract protected void setRegion();

    protected void setListEtablissementsChangedListener(ListEtablissementsChangedListener listEtablissementsChangedListener) {
        this.listEtablissementsChangedListener = listEtablissementsChangedListener;
    }

    /**
     * Override this method in child classes to change subtitle string
     */
    protected void setHeaderSubtitle(String regionString) {

    }

    /**
     * Subclasses may return another layout, but it must hold every id looked up in onCreateView.
     */
    protected int getLayout() {
        return R.layout.fragment_list_etablissements;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // etablissements is still null here, so this only empties displayedEtablissements.
        resetDisplayedElement();

        initFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root is returned unattached and the container does not
        // receive it here.
        View rootView = inflater.inflate(getLayout(), null);

        listView = (ListView) rootView.findViewById(R.id.fragment_list_etab_list_view);
        availableRoomsCheckBox = (CompoundButton) rootView.findViewById(R.id.box_button);
        listLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_list_etab_with_items_layout);
        noElementsLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_list_etab_without_items_layout);
        imageBackground = (ImageView) rootView.findViewById(R.id.fragment_list_etab_background);

        viewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.empty_view_switcher);
        emptyImage = (ImageView) rootView.findViewById(R.id.empty_image);
        emptyTitle = (TextView) rootView.findViewById(R.id.empty_title);
        emptySubtitle = (TextView) rootView.findViewById(R.id.empty_subtitle);

        // Search box view, put into the action bar only in search mode.
        customView = inflater.inflate(R.layout.custom_view_search, null);

        createView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // setType runs before setEmptyLayout, which picks its image and texts from type.
        setType();
        setEmptyLayout();

        // The tag marks the box as set up, so it is unchecked only on the first resume and keeps
        // its state on later ones.
        if (availableRoomsCheckBox.getTag() == null) {
            availableRoomsCheckBox.setChecked(false);
            availableRoomsCheckBox.setTag(true);
        }

        if (type == RCConstants.TYPE_AROUND_ME) {
            // Each mode reloads its base list here, so changes to favorites or history made
            // elsewhere show up when the screen returns.
            etablissements = EtablissementUtils.filterEtablissementWithDistance();

            initType(etablissements, aroundMeRoomsAvailableListener, R.string.around_me_title);

        } else if (type == RCConstants.TYPE_FAVORITES) {
            etablissements = EtablissementUtils.filterEtablissementByFavorites();
            initType(etablissements, favoriteRoomsAvailableListener, R.string.my_favorites);
            availableRoomsCheckBox.setOnClickListener(favoriteRoomsAvailableListener);

        } else if (type == RCConstants.TYPE_HISTORY) {
            etablissements = EtablissementUtils.filterEtablissementInHistory();
            initType(etablissements, historyRoomsAvailableListener, R.string.my_history);
            availableRoomsCheckBox.setOnClickListener(historyRoomsAvailableListener);

        } else if (type == RCConstants.TYPE_BY_DESTINATION) {
            setRegion();
            etablissements = EtablissementUtils.filterEtablissementsByRegion(region);
            // Parent region title becomes the header subtitle; it is null when the region has no
            // parent found.
            Region parent = RCGlobal.getInstance().findRegionById(region.getParentRegion());

            String parentTitle = parent == null ? null : parent.getTitre();

            initType(etablissements, destinationRoomsAvailableListener, R.string.region_title, region.getTitre(), parentTitle);
            availableRoomsCheckBox.setOnClickListener(destinationRoomsAvailableListener);

        } else if (type == RCConstants.TYPE_SEARCH) {
            // The search field and its listeners are bound on each resume in search mode; the
            // results layout starts hidden until three characters are typed.
            viewSearchEdit = (EditText) customView.findViewById(R.id.custom_view_edit_text);
            viewSearchEdit.addTextChangedListener(this);
            viewSearchEdit.setOnEditorActionListener(this);

            ((ActionBarActivity) getActivity()).getSupportActionBar().setCustomView(customView);

            listLayout.setVisibility(View.GONE);
            if (!RCGlobal.getInstance().isTablet()) {
                imageBackground.setVisibility(View.VISIBLE);
                imageBackground.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.bg_search_by_name));
            }
            displayHeaderTitleLayout(false);
            ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
            ((ActionBarActivity) getActivity()).getSupportActionBar().setIcon(R.drawable.searchbar_ic_enabled);
            ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);

            Log.e("size etab", "" + (RCGlobal.getInstance().getEtablissements() != null ? RCGlobal.getInstance().getEtablissements().size() : 0));
            if (RCGlobal.getInstance().getEtablissements() != null) {
                // Only the tablet subclass is passed as the adapter's changed listener, using this
                // fragment itself.
                ListEtablissementsChangedListener listEtablissementsChangedListener = null;

                if (this instanceof TabletListEtablissementsFragment) {
                    listEtablissementsChangedListener = (ListEtablissementsChangedListener) this;
                }

                listView.setAdapter(
                        Builder.anEtablissementsAdapter()
                                .withContext(getActivity())
                                .withEtablissements(RCGlobal.getInstance().getEtablissements())
                                .withType(type)
                                .withListEtablissementsChangedListener(listEtablissementsChangedListener)
                                .build()
                );
            } else {
                showErrorLoadDatas();
            }

            availableRoomsCheckBox.setOnClickListener(searchRoomsAvailableListener);
            setHasOptionsMenu(false);
        }

        // The keyboard is hidden in every mode but search, which focuses the field and shows the
        // keyboard after 200 ms so the field has time to be laid out and focused.
        if (type != RCConstants.TYPE_SEARCH) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(listView.getWindowToken(), 0);
        } else {
            viewSearchEdit.requestFocus();
            viewSearchEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The field's own context, as the user may have left the screen within the delay.
                    InputMethodManager keyboard = (InputMethodManager) viewSearchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                    keyboard.showSoftInput(viewSearchEdit, 0);
                }
            }, 200);

        }

        // Favorites mode gets no item-click listener from this method.
        if (type != RCConstants.TYPE_FAVORITES) {
            listView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item comes from the adapter, so after filtering the position maps to the
                    // filtered hotel and not to etablissements.
                    Etablissement etablissement = (Etablissement) parent.getAdapter().getItem(position);

                    if (RCGlobal.getInstance().isTablet()) {

                        // On tablets the first tap on a hotel centres the map and opens its info
                        // window. A second tap on the same hotel opens the detail screen. Tapping
                        // a different hotel re-centres on it, so the next tap on that hotel opens it.
                        if (firstClick) {
                            lastClickedEtablissementId = etablissement.getIdEtab();

                            getMapFragment().centerAndOpenInfoWindow(etablissement);

                            firstClick = false;

                        } else if (etablissement.getIdEtab().equals(lastClickedEtablissementId)) {
                            // Resetting firstClick means the next tap on any hotel centres the map
                            // again.
                            firstClick = true;

                            loadEtablissement(etablissement);
                        } else {
                            lastClickedEtablissementId = etablissement.getIdEtab();
                            getMapFragment().centerAndOpenInfoWindow(etablissement);

                            firstClick = false;
                        }
                    } else { // if smartphone
                        // Phones open the detail screen on the first tap.
                        loadEtablissement(etablissement);
                    }
                }
            });
        }

        // Puts displayedEtablissements back to a full copy of the newly loaded etablissements.
        resetDisplayedElement();
    }

    /**
     * Opens the detail activity, passing only the hotel id under RCConstants.ID_ETABLISSEMENT.
     */
    private void loadEtablissement(Etablissement etablissement) {
        Intent intent = new Intent(getActivity(), EtablissementActivity.class);
        intent.putExtra(RCConstants.ID_ETABLISSEMENT, etablissement.getIdEtab());
        getActivity().startActivity(intent);
    }

    /**
     * Sends one tracker screen view per mode; history mode sends none, and a null region in
     * destination mode is tracked as the destination home page.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (type == RCConstants.TYPE_BY_DESTINATION) {
            if (region != null) {
                ((RCFragmentActivity) getActivity()).getmGaTracker().sendView("/Rech_Destination/" + region.getTitre());
            } else {
                ((RCFragmentActivity) getActivity()).getmGaTracker().sendView("/Rech_Destination_Accueil");
            }
        } else if (type == RCConstants.TYPE_FAVORITES) {
            ((RCFragmentActivity) getActivity()).getmGaTracker().sendView("/Favoris");
        } else if (type == RCConstants.TYPE_SEARCH) {
            ((RCFragmentActivity) getActivity()).getmGaTracker().sendView("/Rech_Nom");
        } else if (type == RCConstants.TYPE_AROUND_ME) {
            ((RCFragmentActivity) getActivity()).getmGaTracker().sendView("/Rech_AutourMoi_liste");
        }
    }

    /**
     * Handles availability responses; other request ids only reach the superclass call.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void requestSuccess(int id, String result) {
        super.requestSuccess(id, result);

        // Strips a leading byte-order mark together with the exact XML declaration text; any other
        // declaration form is left in place.
        final String xmlBody = result.replace("\ufeff<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
        if (id == RCConstants.REQUEST_OPERATION_AVAILABILITY) {

            // etabIds lists the hotel codes found available, and etabPrices maps each code to the
            // price read just before it.
            List<String> etabIds = new ArrayList<>();
            Map<String, String> etabPrices = new HashMap<>();

            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser myParser = factory.newPullParser();
                myParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                myParser.setInput(new StringReader(xmlBody));

                // priceTemp holds the first AmountBeforeTax of a Base tag seen since the last
                // BasicPropertyInfo closed. Example: Base AmountBeforeTax="120" then
                // BasicPropertyInfo HotelCode="H1" gives etabIds [H1] and etabPrices {H1: "120"};
                // a later Base is ignored until the BasicPropertyInfo end tag clears priceTemp.
                int event = myParser.getEventType();
                String priceTemp = null;
                while (event != XmlPullParser.END_DOCUMENT) {
                    String name = myParser.getName();
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            // A BasicPropertyInfo met before any price is skipped, so hotels
                            // without a Base amount never count as available.
                            if ("BasicPropertyInfo".equals(name) && priceTemp != null) {
                                for (int i = 0; i < myParser.getAttributeCount(); i++) {
                                    final String nameAttr = myParser.getAttributeName(i);
                                    final String attribute = myParser.getAttributeValue(i);

                                    if ("HotelCode".equals(nameAttr)) {
                                        etabIds.add(attribute);
                                        // A code seen twice is added to etabIds twice, and the map
                                        // keeps the later price.
                                        etabPrices.put(attribute, priceTemp);
                                    }
                                }
                            }
                            if ("Base".equals(name) && priceTemp == null) {
                                for (int i = 0; i < myParser.getAttributeCount(); i++) {
                                    final String nameAttr = myParser.getAttributeName(i);
                                    final String attribute = myParser.getAttributeValue(i);

                                    if ("AmountBeforeTax".equals(nameAttr)) {
                                        priceTemp = attribute;
                                    }
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if ("BasicPropertyInfo".equals(name)) {
                                priceTemp = null;
                            }
                            break;
                    }
                    event = myParser.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Parsing stops at the first exception; the code below still runs with whatever
                // ids were collected before it.
                showErrorLoadDatas();
            }

            if (type == RCConstants.TYPE_SEARCH) {
                // In search mode the availability filter is applied to the hotels matching the
                // current query, not to etablissements, and the adapter is built with the changed
                // listener instead of calling it directly.
                displayedEtablissements = new ArrayList<>(EtablissementUtils.filterEtablissementByAvailability(EtablissementUtils.filterEtablissementsBySearch(viewSearchEdit.getText().toString().toLowerCase()), etabIds, etabPrices));
                listView.setAdapter(Builder.anEtablissementsAdapter().withContext(getActivity()).withEtablissements(displayedEtablissements).withType(type)
                        .withSynxis(availableRoomsCheckBox.isChecked()).withListEtablissementsChangedListener(listEtablissementsChangedListener).build());
                availableRoomsCheckBox.setEnabled(true);
                availableRoomsCheckBox.setAlpha(1);
            } else {
                // Other modes filter their base list and notify the listener with the new subset.
                displayedEtablissements = new ArrayList<>(EtablissementUtils.filterEtablissementByAvailability(etablissements, etabIds, etabPrices));
                listView.setAdapter(Builder.anEtablissementsAdapter().withContext(getActivity()).withEtablissements(displayedEtablissements).withType(type)
                        .withSynxis(availableRoomsCheckBox.isChecked()).build());
                if (listEtablissementsChangedListener != null) {
                    listEtablissementsChangedListener.onListEtablissementsChanged(displayedEtablissements);
                }
                availableRoomsCheckBox.setEnabled(true);
                availableRoomsCheckBox.setAlpha(1);
            }

            // The count shown is the number of hotels listed. History and search modes leave the
            // header as it was.
            if (type == RCConstants.TYPE_FAVORITES) {
                setHeaderTitle(R.string.my_favorites, displayedEtablissements.size());
            } else if (type == RCConstants.TYPE_AROUND_ME) {
                setHeaderTitle(R.string.around_me_title, displayedEtablissements.size());
            } else if (type == RCConstants.TYPE_BY_DESTINATION) {
                setHeaderTitle(region.getTitre(), displayedEtablissements.size());
                Region parent = RCGlobal.getInstance().findRegionById(region.getParentRegion());
                setHeaderSubtitle(parent == null ? null : parent.getTitre());
            }
        }
    }

    /**
     * Empty-state view used when the list is empty: history and favorites get their own icon and
     * texts, and every other mode keeps the placeholder image and strings.
     */
    private void setEmptyLayout() {
        int resDrawable = R.drawable.min_shadow_no_image2;
        String title = "default title";
        String subtitle = "default subtitle";

        switch (type) {
            case RCConstants.TYPE_HISTORY:
                resDrawable = R.drawable.ico_historique_large;
                title = getString(R.string.empty_history_title);
                subtitle = getString(R.string.empty_history_subtitle);
                break;
            case RCConstants.TYPE_FAVORITES:
                resDrawable = R.drawable.ico_bookmark_large;
                title = getString(R.string.empty_favorite_title);
                subtitle = getString(R.string.empty_favorite_subtitle);
                break;
        }

        emptyImage.setImageDrawable(getResources().getDrawable(resDrawable));
        emptyTitle.setText(title);
        emptySubtitle.setText(subtitle);
    }

    /**
     * The count is passed as a format argument to the string resource, so the resource decides
     * where it appears.
     */
    public void setHeaderTitle(int titleResource, int number) {
        String title = getString(titleResource, number);
        headerTitle.setText(new StringUtils.SpannableBuilder().firstText(title).build(), TextView.BufferType.SPANNABLE);
    }

    /**
     * Variant for a plain title, with the count given to the span builder as separate second text.
     */
    public void setHeaderTitle(String title, int number) {
        headerTitle.setText(
                new StringUtils.SpannableBuilder()
                        .firstText(title).secondText(Integer.toString(number))
                        .build(), TextView.BufferType.SPANNABLE);
    }

    public void displayHeaderTitleLayout(boolean display) {
        if (display) {
            headerTitleLayout.setVisibility(View.VISIBLE);
        } else {
            headerTitleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Search needs at least three characters: "par" filters the list and shows results, while "pa"
     * hides them, unchecks the box and resets the displayed list.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 2) {
            availableRoomsCheckBox.setEnabled(true);
            availableRoomsCheckBox.setAlpha(1);
            // Any text change clears the availability filter, since its results were for the
            // previous query.
            availableRoomsCheckBox.setChecked(false);
            listLayout.setVisibility(View.VISIBLE);

            if (listView.getAdapter() instanceof EtablissementsAdapter) {
                EtablissementsAdapter adapter = ((EtablissementsAdapter) listView.getAdapter());
                if (adapter != null) {
                    // Filtering is asynchronous, so the empty or non-empty layout is picked from
                    // the filter's own count once it is done, unless the text got shorter meanwhile.
                    adapter.getFilter().filter(s, new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {
                            // Checked again because the filter finishes later and the text may
                            // have dropped under three characters by then.
                            if (viewSearchEdit.length() > 2) {
                                noElementsLayout.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
                                listLayout.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                            }
                        }
                    });
                }
            }

            // On phones the search background image is shown only while no results are on screen.
            if (!RCGlobal.getInstance().isTablet()) {
                imageBackground.setVisibility(View.INVISIBLE);
            }
        } else {
            listLayout.setVisibility(View.GONE);

            availableRoomsCheckBox.setChecked(false);

            availableRoomsCheckBox.setEnabled(true);
            availableRoomsCheckBox.setAlpha(1);

            resetDisplayedElement();

            if (!RCGlobal.getInstance().isTablet()) {
                imageBackground.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Makes sure an adapter exists before the first edit, so afterTextChanged has something to
     * filter.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (listView.getAdapter() == null) {
            listView.setAdapter(Builder.anEtablissementsAdapter().withContext(getActivity()).withListEtablissementsChangedListener(listEtablissementsChangedListener).withType(type).build());
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Any editor action only hides the keyboard; returning true consumes it so no other handling
     * runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        return true;
    }

    /**
     * Told about the new list when the displayed hotels change.
     */
    public interface ListEtablissementsChangedListener {
        void onListEtablissementsChanged(List<Etablissement> etablissements);
    }

    /**
     * Shorthand for modes whose header comes from a string resource and which have no subtitle.
     */
    private void initType(List<Etablissement> etablissements, View.OnClickListener listener, int stringResParent) {
        initType(etablissements, listener, stringResParent, null, null);
    }

    /**
     * Binds the toggle listener, then either shows the load error for a null list, or sets the
     * header and binds an adapter; an empty list switches the ViewSwitcher to its second child,
     * the empty view filled by setEmptyLayout.
     */
    private void initType(List<Etablissement> etablissements, View.OnClickListener listener, int stringResParent, String region, String parentRegion) {
        availableRoomsCheckBox.setOnClickListener(listener);

        if (etablissements == null) {
            showErrorLoadDatas();
        } else {
            if (region != null) {
                // A non-null region name wins over the string resource for the title.
                setHeaderTitle(region, etablissements.size());
            } else {
                setHeaderTitle(stringResParent, etablissements.size());
            }
            setHeaderSubtitle(parentRegion);

            if (etablissements.size() > 0) {
                listView.setAdapter(Builder.anEtablissementsAdapter().withContext(getActivity()).withEtablissements(etablissements).withType(type).build());
            } else { // empty view
                viewSwitcher.setDisplayedChild(1);
            }
        }

        // Enables the options menu for these modes; search mode turns it off in onResume.
        setHasOptionsMenu(true);
    }

    /**
     * Copies rather than shares etablissements, so replacing or clearing the displayed list never
     * changes the base list.
     */
    private void resetDisplayedElement() {
        if (etablissements != null) {
            displayedEtablissements = new ArrayList<>(etablissements);
        } else {
            displayedEtablissements.clear();
        }
    }

    /**
     * Map is taken from a HomeWorldwideFragment parent first, then from a SearchTabletActivity
     * host; null when neither applies.
     */
    protected RCMapFragment getMapFragment() {
        if (getParentFragment() != null && getParentFragment() instanceof HomeWorldwideFragment) { // worldwide fragment
            return ((HomeWorldwideFragment) getParentFragment()).getMapFragment();
        } else if (getActivity() instanceof SearchTabletActivity) { // search tablet activity
            return ((SearchTabletActivity) getActivity()).getMapFragment();
        }

        return null;
    }
}
