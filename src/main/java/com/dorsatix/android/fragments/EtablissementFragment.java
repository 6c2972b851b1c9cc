/*
 * Shows the detail screen for one establishment, found in the global establishment map by the id
 * carried in the host activity's intent. onCreateView builds the hierarchy once: it fills the
 * header, photo pager and booking dialogs, then appends a long column of titles, texts and
 * separators to three containers in turn. onActivityCreated asks for the weather and the extra
 * details, and requestSuccess handles the answers by showing the weather panel or appending videos
 * to the pager. Prices can be shown converted into the user's selected currency, and
 * refactorPrices rewrites the tagged price views when that currency changes. The mCanDrawSeparator
 * flag is shared by every text helper and separator helper, so two separators never appear back to
 * back.
 */
package com.dorsatix.android.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.androidmapsextensions.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.dorsatix.android.R;
import com.dorsatix.android.activities.CallCenterActivity;
import com.dorsatix.android.activities.EtablissementActivity;
import com.dorsatix.android.activities.HomeTabletActivity;
import com.dorsatix.android.activities.MapActivity;
import com.dorsatix.android.activities.VideoActivity;
import com.dorsatix.android.activities.WebViewActivity;
import com.dorsatix.android.activities.abs.RCFragmentActivity;
import com.dorsatix.android.adapter.ImageAdapter;
import com.dorsatix.android.adapter.RegionSpinnerAdapter;
import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.Activites;
import com.dorsatix.android.bean.Country;
import com.dorsatix.android.bean.Currency;
import com.dorsatix.android.bean.Etablissement;
import com.dorsatix.android.bean.Meteo;
import com.dorsatix.android.bean.Region;
import com.dorsatix.android.bean.Service;
import com.dorsatix.android.utils.DeviseUtils;
import com.dorsatix.android.utils.EtablissementUtils;
import com.dorsatix.android.utils.JSONUtils;
import com.dorsatix.android.utils.StringUtils;
import com.dorsatix.android.views.RCImageView;
import com.dorsatix.android.views.RCTextView;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EtablissementFragment extends RCFragmentWithLoader {

    /**
     * Tag for the hotel price view, so refactorPrices can find it again with findViewWithTag and
     * rewrite it after a currency change.
     */
    private static final String TAG_HOSTEL = "TAG_HOSTEL";

    /**
     * Tag for the main restaurant price text, rewritten by refactorPrices when it exists.
     */
    private static final String TAG_REST = "TAG_REST";

    /**
     * Tag for the second restaurant price text; that view exists only when a second restaurant
     * name is present.
     */
    private static final String TAG_SECOND_REST = "TAG_SECOND_REST";

    /**
     * Tag for the currency disclaimer line, whose visibility refactorDisclaimer switches on and
     * off.
     */
    private static final String TAG_TEXT_DISCLAIMER = "TAG_TEXT_DISCLAIMER";

    /**
     * Taken from the global establishment map in onCreateView; almost every other method reads it,
     * so it must be set before initSpinners and the other init steps run.
     */
    private Etablissement mEtablissement;

    private ImageAdapter mGalleryAdapter;

    /**
     * Cached root view; onCreateView inflates and fills it only while it is null and otherwise
     * returns the same hierarchy, so the text column is never appended twice.
     */
    private View mRootView;

    private ViewPager mViewPager;

    private TextView mNbPhotos;

    private TextView mEtablissementTitle;

    private TextView mEtablissementSubtitle;

    private TextView mEtablissementDistance;

    private TextView mTown;

    private TextView mCatchPhrase;

    /**
     * Points at the container currently being filled; fillTextLayout moves it through the first,
     * second and third text containers in turn.
     */
    private LinearLayout mTextLayout;

    private RCMapFragment mMapFragment;

    /**
     * Weather result kept by initMeteo so that loadMeteoFragment can hand it to the detailed
     * weather overlay.
     */
    private Meteo mMeteo;

    private TextView mMeteoDegrees;

    private RCImageView mMeteoLogo;

    /**
     * Set to true by every helper that adds visible text and back to false by both separator
     * helpers, so a separator is drawn only after new content; fillTextLayout also sets it by hand
     * to force a separator.
     */
    private boolean mCanDrawSeparator = false;

    private TextView nbVideos;

    private RCImageView videoIcon;

    private RCImageView chefImageView;

    private ViewGroup chef_image_layout;

    private IconPageIndicator mPageIndicator;

    private TextView country;

    private RCImageView countryIcon;

    /**
     * The establishment's own currency, found by its ISO code; the non-EUR conversions use its
     * rate as the source rate next to the selected currency's rate.
     */
    private Currency currency;

    private Spinner continentsSpinner;

    private Spinner countriesSpinner;

    /**
     * When this is 0, onActivityCreated sizes the phone pager to a third of the display height;
     * otherwise it uses this value in pixels.
     */
    private int viewPagerHeight = 0;

    private AlertDialog directionDialog;

    private AlertDialog synxisDialog;

    /**
     * The two rows of the reservation dialog; index 0 is web booking and index 1 is phone booking,
     * matching the switch in the dialog's click handler.
     */
    private Item[] items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment add the tablet action bar items through onCreateOptionsMenu.
        setHasOptionsMenu(true);
        // Only tablets get the continent and country spinners in the action bar; on phones both
        // spinner fields stay null, and initSpinners uses them only on tablets.
        if (RCGlobal.getInstance().isTablet()) {
            ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setCustomView(R.layout.actionbar_spinners);
                continentsSpinner = (Spinner) actionBar.getCustomView().findViewById(R.id.continents);
                countriesSpinner = (Spinner) actionBar.getCustomView().findViewById(R.id.countries);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls skip the whole setup and return the cached view.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_etablissement, null);
            // The id is added to the browsing history even when the global map is not yet loaded;
            // the establishment itself is looked up only when the map exists.
            String etabId = getActivity().getIntent().getStringExtra(RCConstants.ID_ETABLISSEMENT);
            RCGlobal.getInstance().addEtablissementInHistory(etabId);
            if (RCGlobal.getInstance().getEtablissementsMap() != null) {
                mEtablissement = RCGlobal.getInstance().getEtablissementsMap().get(etabId);
                ((EtablissementActivity) getActivity()).setEtablissement(mEtablissement);
            }

            // Order matters: initSpinners and initData read mEtablissement, and initViews must
            // find the views before initData writes into them.
            initSpinners();
            initViews();
            initData();
            initDialogs();
            // Phone layouts carry their own action buttons; on tablets the same actions come from
            // the options menu instead.
            if (!RCGlobal.getInstance().isTablet()) {
                initListener();
            }

            // Runs here on mRootView because getView() does not yet return this hierarchy while
            // onCreateView is still running; the disclaimer view was created by fillTextLayout
            // inside initData.
            refactorDisclaimer(mRootView);
        }

        return mRootView;
    }

    private void initSpinners() {
        if (RCGlobal.getInstance().isTablet()) {
            List<Region> continents = RCGlobal.getInstance().getRegionsForced();
            List<Region> countries = null;
            Region currentContinent = null;
            Region currentCountry = null;

            // Searches every continent's sub-regions for the country whose id equals the
            // establishment's zone id, and records that continent, its country list and the
            // country.
            for (Region continent : continents) {
                for (Region country : continent.getSubRegions()) {
                    if (country.getIdRegion().equals(mEtablissement.getZgId())) {
                        countries = continent.getSubRegions();
                        currentContinent = continent;
                        currentCountry = country;
                        // This break leaves only the inner loop; the check below stops the outer
                        // loop once a continent has been found.
                        break;
                    }
                }
                if (currentContinent != null) {
                    break;
                }
            }

            SpinnerAdapter continentsAdapter = new RegionSpinnerAdapter(getActivity(), continents, false);
            // Built from the matching continent's sub-regions, so the country spinner lists only
            // the countries of that continent.
            SpinnerAdapter countriesAdapter = new RegionSpinnerAdapter(getActivity(), countries, true);
            continentsSpinner.setAdapter(continentsAdapter);
            countriesSpinner.setAdapter(countriesAdapter);

            // List.indexOf returns -1 when no continent matched and currentContinent is still
            // null.
            continentsSpinner.setSelection(continents.indexOf(currentContinent));
            // If no country matched, countries stays null and the country spinner stays empty.
            if (countries != null) {
                countriesSpinner.setSelection(countries.indexOf(currentCountry));
            }

            // Listeners are attached after the selections are set; each SpinnerListener ignores
            // its first callback, which comes from the spinner being laid out rather than from the
            // user.
            continentsSpinner.setOnItemSelectedListener(new SpinnerListener(getActivity(),
                    RCConstants.EXTRA_CONTINENT));
            countriesSpinner.setOnItemSelectedListener(new SpinnerListener(getActivity(),
                    RCConstants.EXTRA_COUNTRY));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the two requests whose answers arrive in requestSuccess: the weather shown by
        // initMeteo and the establishment details that add videos.
        getMeteoForEtab(mEtablissement);
        getInfoForEtab(mEtablissement);

        if (!RCGlobal.getInstance().isTablet()) {
            FrameLayout.LayoutParams params;
            // Example: on a display 1920 pixels high the phone pager gets 1920 / 3 = 640 pixels,
            // at full width.
            if (viewPagerHeight == 0) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, display.getHeight() / 3);

                mViewPager.setLayoutParams(params);
            } else {
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewPagerHeight);
                mViewPager.setLayoutParams(params);
            }
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but the map fragment is only created the first time.
        setUpMapIfNeeded();

        // Done on each resume so that a currency chosen while another screen was on top shows or
        // hides the disclaimer here.
        refactorDisclaimer(getView());
    }

    private void setUpMapIfNeeded() {
        // The null check keeps later resumes from adding a second map fragment.
        if (mMapFragment == null) {
            mMapFragment = new RCMapFragment();
            mMapFragment.setEtablissement(mEtablissement);
            // The embedded map is a static preview with gestures and buttons turned off; a tap
            // logs an event and opens the full MapActivity for this establishment.
            mMapFragment.setAllGesturesEnabled(false).setZoomControlsEnabled(false)
                    .setMyLocationButtonEnabled(false)
                    .setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng point) {
                            sendEvent("Etab_Map", "Etab_Map_"
                                    + mEtablissement.getNomL());
                            openMapActivity();
                        }
                    });

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // replace puts the map into the map_container slot of this fragment's layout.
            fragmentTransaction.replace(R.id.map_container, mMapFragment);
            fragmentTransaction.commit();
        }
    }

    private void reserve(View v) {
        // Three cases, in order: a non-empty synxis code opens the web-or-phone dialog, a hotel
        // flag opens the call centre screen, and anything else dials the establishment's own
        // number straight away.
        if (!StringUtils.isEmpty(mEtablissement.getSynxis())) {
            synxisDialog.show();
        } else if (JSONUtils.getBoolean(mEtablissement.getHotel())) {
            Intent intent = new Intent(getActivity(), CallCenterActivity.class);
            intent.putExtra(RCConstants.ID_ETABLISSEMENT, mEtablissement.getIdEtab());
            getActivity().startActivity(intent);
        } else {
            sendEvent("FicheEtab_Reservation", "Appel_"
                    + mEtablissement.getNumTelephone());
            String uri = "tel:" + mEtablissement.getNumTelephone();
            // ACTION_CALL starts the call without showing the dialer first, which needs the
            // CALL_PHONE permission.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse(uri));
            startActivity(intent);
        }
    }

    private void initViews() {
        // Looks up all header views at once; initData checks most of them for null before writing
        // to them.
        mViewPager = (ViewPager) mRootView.findViewById(R.id.fragment_etablissement_viewpager);
        mPageIndicator = (IconPageIndicator) mRootView
                .findViewById(R.id.fragment_etablissement_viewpager_indicator);
        mNbPhotos = (TextView) mRootView.findViewById(R.id.fragment_etablissement_nb_photo);
        mEtablissementTitle = (TextView) mRootView.findViewById(R.id.fragment_etablissement_title);
        mEtablissementSubtitle = (TextView) mRootView.findViewById(R.id.fragment_etablissement_subtitle);
        mEtablissementDistance = (TextView) mRootView.findViewById(R.id.fragment_etablissement_distance);
        countryIcon = (RCImageView) mRootView.findViewById(R.id.fragment_etablissement_pays_icon);
        country = (TextView) mRootView.findViewById(R.id.fragment_etablissement_pays);
        mTown = (TextView) mRootView.findViewById(R.id.fragment_etablissement_ville);
        mCatchPhrase = (TextView) mRootView.findViewById(R.id.fragment_etablissement_accroche);
        mTextLayout = (LinearLayout) mRootView.findViewById(R.id.fragment_etablissement_layout_text);
        mMeteoDegrees = (TextView) mRootView.findViewById(R.id.fragment_etablissement_meteo_obs);
        nbVideos = (TextView) mRootView.findViewById(R.id.fragment_etablissement_nb_video);
        videoIcon = (RCImageView) mRootView.findViewById(R.id.fragment_etablissement_image_video);
        chefImageView = (RCImageView) mRootView.findViewById(R.id.chef_image);
        chef_image_layout = (ViewGroup) mRootView.findViewById(R.id.chef_image_layout);

        // Only the tablet layout wires the fullscreen control, which opens the HD gallery at the
        // page the pager is showing.
        if (RCGlobal.getInstance().isTablet()) {
            mRootView.findViewById(R.id.fragment_etablissement_fullscreen).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((EtablissementActivity) getActivity()).loadGalleryFragment(mEtablissement.getPhotosHd(),
                                    mViewPager.getCurrentItem());
                        }
                    });
        }
    }

    private void initData() {
        if (mEtablissementTitle != null) {
            mEtablissementTitle.setText(mEtablissement.getNomL());
        }

        if (mEtablissementSubtitle != null) {
            mEtablissementSubtitle.setText(mEtablissement.getSousTitre());
        }

        // The distance line is filled only when location use is allowed; it combines the town with
        // the user's formatted distance to the establishment.
        if (mEtablissementDistance != null && RCGlobal.getInstance().isLocalizationAllowed(getActivity())) {
            mEtablissementDistance.setText(getString(R.string.around_me_location, mEtablissement.getVille(),
                    EtablissementUtils.getFormattedDistanceWithUser(mEtablissement)));
        }
        if (mCatchPhrase != null) {
            mCatchPhrase.setText("\"" + mEtablissement.getAccroche() + "\"");
        }

        // The photo count, flag, town and state lines are filled only on phones.
        if (!RCGlobal.getInstance().isTablet()) {
            if (mNbPhotos != null) {
                mNbPhotos.setText(String.valueOf(mEtablissement.getPhotosHd().size()));
            }
            // The flag is loaded only when the country map is available and holds the
            // establishment's country.
            if (RCGlobal.getInstance().getCountryMap() != null) {
                Country countryOfEstablishment = RCGlobal.getInstance().getCountryMap()
                        .get(mEtablissement.getPaId());
                if (countryOfEstablishment != null && countryIcon != null) {
                    countryIcon.loadImage(countryOfEstablishment.getDrapeau());
                }
            }
            if (country != null) {
                // The town is upper-cased and gets a trailing ", " when a state exists; for
                // example a town "Miami" with state "Florida" reads "MIAMI, " here and "FLORIDA"
                // in mTown.
                country.setText(mEtablissement.getVille().toUpperCase()
                        + (mEtablissement.getEtat() != null && !StringUtils.isEmpty(mEtablissement.getEtat()) ? ", "
                                : ""));
            }
            if (mTown != null && mEtablissement.getEtat() != null && !StringUtils.isEmpty(mEtablissement.getEtat())) {
                mTown.setText(mEtablissement.getEtat().toUpperCase());
            }
        }

        // The gallery starts with the HD photos only; requestSuccess appends the videos later
        // through addItems.
        mGalleryAdapter = new ImageAdapter(getActivity(), mEtablissement.getPhotosHd(), true);
        mViewPager.setAdapter(mGalleryAdapter);

        // On tablets the page indicator is bound to the pager, and the page listener goes through
        // the indicator, which passes page changes on to it.
        if (RCGlobal.getInstance().isTablet()) {
            mPageIndicator.setViewPager(mViewPager);
            mPageIndicator.setOnPageChangeListener(mGalleryAdapter);
        } else {
            mViewPager.setOnPageChangeListener(mGalleryAdapter);
        }

        // The establishment currency is looked up only when a currency list is loaded; otherwise
        // currency stays null.
        if ((RCGlobal.getInstance().getCurrencies() != null) && (RCGlobal.getInstance().getCurrencies().size() > 0)) {
            currency = DeviseUtils.getCurrencyForCode(mEtablissement.getCodeIso());
        }
        // Builds the whole text column last, after the header and gallery are in place.
        fillTextLayout();
    }

    private void initDialogs() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The directions dialog warns before leaving the app; only its OK button runs
        // onDirectionClicked, and Cancel just closes it.
        builder.setTitle(R.string.menu_directions).setMessage(R.string.exit_warning);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                onDirectionClicked();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        directionDialog = builder.create();

        // Built after getString is available, so the labels follow the current locale.
        items = new Item[] {
                new Item(getString(R.string.reserve_web), R.drawable.popup_ic_resaweb_enabled),
                new Item(getString(R.string.reserve_phone), R.drawable.popup_ic_resatel_enabled) };

        AlertDialog.Builder synxisBuilder = new AlertDialog.Builder(getActivity());
        synxisBuilder.setTitle(R.string.menu_reserve);

        // The ArrayAdapter takes each row's text from Item.toString; getView below adds the row's
        // icon to the same text view.
        ListAdapter adapter = new ArrayAdapter<Item>(getActivity(), android.R.layout.select_dialog_item,
                android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);
                // Converts 5 dp to pixels, rounding to nearest: at density 2.0 it gives (int) 10.5
                // = 10 pixels, at density 1.5 (int) 8.0 = 8 pixels.
                int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
                tv.setCompoundDrawablePadding(dp5);
                return v;
            }
        };

        synxisBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the clicked row's position in items: 0 starts web booking and 1 phone
                // booking.
                switch (which) {
                case 0:
                    onWebBookingClicked();
                    break;
                case 1:
                    onPhoneBookingClicked();
                    break;
                default:
                    break;
                }
            }
        });
        synxisBuilder.setNegativeButton(R.string.cancel, null);

        synxisDialog = synxisBuilder.create();
    }

    private void initListener() {
        // Each action button in the phone layout is looked up once and bound to the same handlers
        // the tablet options menu uses.
        Button button = (Button) mRootView.findViewById(R.id.action_reserve);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reserve(v);
            }
        });

        button = (Button) mRootView.findViewById(R.id.action_email);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMailClicked();
            }
        });

        button = (Button) mRootView.findViewById(R.id.action_directions);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the prepared warning dialog rather than opening directions straight away.
                directionDialog.show();
            }
        });

        button = (Button) mRootView.findViewById(R.id.action_share);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareClicked();
            }
        });

        button = (Button) mRootView.findViewById(R.id.action_starred);
        // Swaps in the remove icon at start-up when the establishment is already a favourite;
        // otherwise the layout's own icon stays.
        if (RCGlobal.getInstance().getFavorites().contains(mEtablissement.getIdEtab())) {
            button.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.removefav_button),
                    null, null);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOrRemoveFromFavorites();
            }
        });
    }

    private void shareClicked() {
        sendEvent("FicheEtab_Partager", "Partager_" + mEtablissement.getNomL());
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // The shared text is the name followed by the fixed URL prefix and the establishment code,
        // for example "Name : " + prefix + code.
        String shareBody = mEtablissement.getNomL() + " : " + RCConstants.PREFIX_URL + mEtablissement.getCode();
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        // createChooser makes Android show the app picker every time instead of using a default
        // app.
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.menu_share)));
    }

    private void addOrRemoveFromFavorites() {
        // The global favourites list decides which way the toggle goes, so the button, the menu
        // and the list cannot disagree after a click.
        List<String> favorites = RCGlobal.getInstance().getFavorites();
        if (favorites.contains(mEtablissement.getIdEtab())) {
            sendEvent("FicheEtab_Favoris", "Favoris_Enleve_"
                    + mEtablissement.getNomL());
            RCGlobal.getInstance().removeFavorite(mEtablissement.getIdEtab());
            toast(R.string.star_remove_message);
            // The icon is refreshed after the global list changes, because the tablet path
            // rebuilds the menu from that list.
            updateIsFavoriteView(false);
        } else {
            sendEvent("FicheEtab_Favoris", "Favoris_Ajout_"
                    + mEtablissement.getNomL());
            RCGlobal.getInstance().saveFavorite(mEtablissement.getIdEtab());
            toast(R.string.star_add_message);
            updateIsFavoriteView(true);
        }
    }

    private void updateIsFavoriteView(boolean isFavorite) {
        if (RCGlobal.getInstance().isTablet()) {
            // Rebuilds the tablet menu, so onCreateOptionsMenu inflates the default icon again and
            // onPrepareOptionsMenu puts the remove icon back only for a favourite.
            getActivity().supportInvalidateOptionsMenu();
        } else {
            // On phones the star button's top drawable is swapped directly between the add and
            // remove icons.
            if (!isFavorite) {
                ((Button) mRootView.findViewById(R.id.action_starred)).setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.addfav_button), null, null);
            } else {
                ((Button) mRootView.findViewById(R.id.action_starred)).setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.removefav_button), null, null);
            }
        }
    }

    private void onDirectionClicked() {
        // Builds a Google Maps directions query from the user's last known position to the
        // establishment, for example saddr=48.85,2.35&daddr=43.70,7.26.
        String params = "saddr=" + RCGlobal.getInstance().getLatitude() + ","
                + RCGlobal.getInstance().getLongitude() + "&daddr=" + mEtablissement.getLatitude() + ","
                + mEtablissement.getLongitude();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" + params));
        startActivity(intent);
    }

    private void onWebBookingClicked() {
        // When online booking is off, the web choice falls back to the reservation e-mail.
        if (isOnlineBookingEnabled()) {
            sendEvent("FicheEtab_OnlineBooking", "OnlineBooking_"
                    + mEtablissement.getNomL());
            Intent creditsIntent = new Intent(getActivity(), WebViewActivity.class);
            String webUrl;
            if (RCGlobal.getInstance().isTablet()) {
                webUrl = RCConstants.WEBURL_MOBILE_SYNXIS_TABLET;
            } else {
                // Template in which %@1 is replaced by the establishment's synxis code and %@2 by
                // the current synxis language string, so a code "ABC" with language "fr" gives
                // "ABC?template=mobile_corpo_template&locale=fr&src=RC_MOBILE" after the phone
                // prefix.
                webUrl = "%@1?template=mobile_corpo_template&" + "locale=%@2" + "&" + "src"
                        + "=RC_MOBILE";
            }
            // The tablet and phone paths differ in both the URL prefix and the template, but they
            // run the same two placeholder substitutions.
            creditsIntent.putExtra(
                    RCConstants.WEB_URL,
                    (RCGlobal.getInstance().isTablet() ? RCConstants.PREFIX_URL_SYNXIS_TABLET : RCConstants.PREFIX_URL_SYNXIS)
                            + webUrl.replaceAll("%@1", mEtablissement.getSynxis()).replaceAll("%@2",
                                    RCGlobal.getInstance().getCurrentSynxisLanguageString()));
            startActivity(creditsIntent);
        } else {
            onMailClicked();
        }
    }

    private void onPhoneBookingClicked() {
        sendEvent("FicheEtab_PhoneBooking", "PhoneBooking_"
                + mEtablissement.getNomL());
        // Phone booking always goes through the call centre screen, keyed by the establishment id.
        Intent intent = new Intent(getActivity(), CallCenterActivity.class);
        intent.putExtra(RCConstants.ID_ETABLISSEMENT, mEtablissement.getIdEtab());
        getActivity().startActivity(intent);
    }

    private void onMailClicked() {
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to e-mail apps; the recipient is the fixed
        // reservation address, not the establishment's own e-mail.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[] { RCConstants.RESERVATION_EMAIL });
        startActivity(Intent.createChooser(i, getString(R.string.book_email)));
    }

    private void fillTextLayout() {
        // The description comes first; the text helpers add nothing for an empty string and leave
        // the separator flag as it was.
        addText(mTextLayout, mEtablissement.getDescriptif());
        // Tablets insert the booking block, which has its own web and phone buttons, right after
        // the description.
        if (RCGlobal.getInstance().isTablet()) {
            addBigSeparator(mTextLayout);

            View onlineBookingLayout = View.inflate(getActivity(), R.layout.online_booking, null);
            mTextLayout.addView(onlineBookingLayout);
            addBigSeparator(mTextLayout);

            // The booking buttons are found through mRootView, which works because the inflated
            // booking layout has just been added under it.
            Button onlineBooking = (Button) mRootView.findViewById(R.id.fragment_etablissement_book_web);
            // The label switches to e-mail because onWebBookingClicked falls back to the e-mail
            // action when online booking is off.
            if (!isOnlineBookingEnabled()) {
                onlineBooking.setText(getString(R.string.reserve_email));
            }
            onlineBooking.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onWebBookingClicked();
                }
            });

            Button phoneBooking = (Button) mRootView.findViewById(R.id.fragment_etablissement_book_phone);
            phoneBooking.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onPhoneBookingClicked();
                }
            });

            // Forced to true because the booking block was added directly rather than through a
            // text helper, which is what normally allows the next separator.
            mCanDrawSeparator = true;
            addBigSeparator(mTextLayout);

            addTextWithStyleAndId(mTextLayout, getString(R.string.member_rc_since) + " "
                    + mEtablissement.getAnneeEntree(), "TAG", R.style.DarkGreyStandardText, R.drawable.logo_shortsize);

        }
        // A hotel value of "0" changes the booking label, when the layout has one, to the
        // restaurant wording.
        if (mEtablissement.getHotel().equals("0")) {
            RCTextView type = (RCTextView) mRootView.findViewById(R.id.fragment_etablissement_booking);
            if (type != null) {
                type.setText(getText(R.string.resto_booking));
            }
        }

        // Forces a big separator here even if the text just above was empty.
        mCanDrawSeparator = true;
        addBigSeparator(mTextLayout);

        // Owner and director appear only when their text is non-empty; addTitleAndText drops the
        // title as well when the text is empty.
        addTitleAndText(mTextLayout, getString(R.string.prop_title), mEtablissement.getProprietaire());

        mCanDrawSeparator = true;
        addSeparator(mTextLayout);

        addTitleAndText(mTextLayout, getString(R.string.master_title), mEtablissement.getDirecteur());

        // Stays true unless the great-chef block is shown; on phones it then suppresses the big
        // separator that would end this section.
        boolean addSeparator = true;
        if (!StringUtils.isEmpty(mEtablissement.getChefCuisinie())) {
            addSeparator(mTextLayout);
            // A chef value of "-1" shows the great-chef heading with its icon, then the chef's
            // name, then the chef photo when a photo URL exists and the layout has the photo
            // views.
            if (mEtablissement.getChef().equals("-1")) {
                addTextWithStyle(mTextLayout, getString(R.string.great_chief_title).toUpperCase(),
                        R.style.GreyBlueBigBoldText, R.drawable.et_ic_gdchef);
                addTextWithStyle(mTextLayout, mEtablissement.getChefCuisinie(), R.style.DarkGreyStandardText, 0);
                if (mEtablissement.getChefImage() != null && !StringUtils.isEmpty(mEtablissement.getChefImage())) {
                    if (chef_image_layout != null && chefImageView != null) {
                        chef_image_layout.setVisibility(View.VISIBLE);
                        chefImageView.loadImage(mEtablissement.getChefImage());
                    }
                }
                addSeparator = false;
            } else {
                // Any other chef value gets the plain chef title and name.
                addTitle(mTextLayout, getString(R.string.chief_title).toUpperCase());
                addText(mTextLayout, mEtablissement.getChefCuisinie());
            }
        }

        if (!RCGlobal.getInstance().isTablet() && addSeparator) {
            addBigSeparator(mTextLayout);
        }
        // Everything from here to the access title goes into the second text container; the forced
        // flag starts it with a big separator.
        mTextLayout = (LinearLayout) mRootView.findViewById(R.id.fragment_etablissement_layout_text_2);
        mCanDrawSeparator = true;
        addBigSeparator(mTextLayout);

        // The "open all year" title shows only when the flag is true; the closing dates below
        // appear only when their texts are non-empty.
        if (JSONUtils.getBoolean(mEtablissement.getOuvertPerm())) {
            addTitle(mTextLayout, getString(R.string.open_all_year));
        }
        addSeparator(mTextLayout);
        addTitleAndText(mTextLayout, getString(R.string.year_closing_date), mEtablissement.getFermean());
        addSeparator(mTextLayout);
        addTitleAndText(mTextLayout, getString(R.string.week_closing_date), mEtablissement.getFermeture());
        addBigSeparator(mTextLayout);

        // Hotel prices list the room, apartment and breakfast prices on three lines.
        if (JSONUtils.getBoolean(mEtablissement.getHotel())) {
            addTitle(mTextLayout, getString(R.string.price_hostel));

            String hotelText = "";
            // Prices are converted only when currencies are loaded and a currency is selected.
            if (((RCGlobal.getInstance().getCurrencies() != null)
                    && (RCGlobal.getInstance().getCurrencies().size() != 0) && (RCGlobal.getInstance()
                    .getSelectedCurrency() != null))
                    && (!mEtablissement.getCodeIso().equals(
                            RCGlobal.getInstance().getSelectedCurrency().getDV_CODE_ISO()))) {
                // Conversion also requires the establishment's currency to differ from the
                // selected one; each of the three prices is converted on its own.
                hotelText = addCurrencyWithSinglePrice(mEtablissement.getChbrePrix());

                hotelText += "\n" + addCurrencyWithSinglePrice(mEtablissement.getApptPrix());
                hotelText += "\n" + getString(R.string.breakfast, addCurrencyWithSinglePrice(mEtablissement.getPdejPrix()));
            } else {
                hotelText += mEtablissement.getChbrePrix() + "\n" + mEtablissement.getApptPrix();
                hotelText += "\n" + getString(R.string.breakfast, mEtablissement.getPdejPrix());
            }
            // Tagged TAG_HOSTEL so that refactorPrices can overwrite the same three lines after a
            // currency change.
            addTextWithStyleAndId(mTextLayout, hotelText, TAG_HOSTEL, R.style.DarkGreyStandardText,
                    R.drawable.et_ic_hotel);
        }
        // A fixed 15-pixel gap that does not change the separator flag.
        addSpacer(mTextLayout, 15);

        String restText;
        // Same conditions as for the hotel prices: the currency list is loaded, a currency is
        // selected and it differs from the establishment's currency.
        if (((RCGlobal.getInstance().getCurrencies() != null) && (RCGlobal.getInstance().getCurrencies().size() != 0) && (RCGlobal
                .getInstance().getSelectedCurrency() != null))
                && (!mEtablissement.getCodeIso().equals(
                        RCGlobal.getInstance().getSelectedCurrency().getDV_CODE_ISO()))) {
            restText = addCurrencyWithMultiplePrices(mEtablissement.getRestPrix());
        } else {
            restText = mEtablissement.getRestPrix();
        }

        // With no restaurant name the generic price label is the title of the price text; with a
        // name, the generic label stays as a heading and the name becomes the title of the price
        // text.
        if (StringUtils.isEmpty(mEtablissement.getNomRestaurant())) {
            addTitleAndText(mTextLayout, TAG_REST, getString(R.string.price_restaurant), restText);
        } else {
            addTitle(mTextLayout, getString(R.string.price_restaurant));
            addTitleAndText(mTextLayout, TAG_REST, mEtablissement.getNomRestaurant(), restText);
        }

        // A second restaurant is shown only when it has a name, and its prices always go through
        // addCurrencyWithMultiplePrices.
        if (!StringUtils.isEmpty(mEtablissement.getNomSecondReseau())) {

            addSpacer(mTextLayout, 15);
            addTitleAndText(mTextLayout, TAG_SECOND_REST, mEtablissement.getNomSecondReseau(),
                    addCurrencyWithMultiplePrices(mEtablissement.getRestSecondPrix()));
        }

        // Passing null as the id selects the overload that takes a String tag, so Typeface.ITALIC
        // is used as the font style and not as left padding.
        addTextWithStyle(mTextLayout, getString(R.string.terminalogy), R.style.TerminalogySmallText, Typeface.ITALIC,
                null);
        // Only this line gets the disclaimer tag, so refactorDisclaimer can find it.
        addTextWithStyle(mTextLayout, getString(R.string.devise_disclaimer), R.style.TerminalogySmallText,
                Typeface.ITALIC, TAG_TEXT_DISCLAIMER);

        addBigSeparator(mTextLayout);

        String adresse1 = mEtablissement.getAdresse();
        String adresse2 = mEtablissement.getAdresse2();
        String adresse3 = mEtablissement.getAdresse3();
        String codePostal = mEtablissement.getCodePostal();
        String ville = mEtablissement.getVille();

        // The address title appears if any of the first address line, the postal code or the town
        // is present.
        if (!StringUtils.isEmpty(adresse1) || !StringUtils.isEmpty(codePostal) || !StringUtils.isEmpty(ville)) {
            addTitle(mTextLayout, getString(R.string.address));
        }

        // Address lines two and three are shown only together with line one, and each is skipped
        // when empty.
        if (!StringUtils.isEmpty(adresse1)) {
            addText(mTextLayout, adresse1);
            addText(mTextLayout, adresse2);
            addText(mTextLayout, adresse3);
        }

        // Example: postal code "75008" and town "Paris" give "75008 Paris"; without a postal code
        // the town is shown alone.
        if (!StringUtils.isEmpty(codePostal)) {
            addText(mTextLayout, codePostal + " " + ville);
        } else {
            addText(mTextLayout, ville);
        }
        // The region's title is used only when the region is found and the establishment has a
        // state; otherwise the country name is shown.
        Region r = RCGlobal.getInstance().findRegionAndSubRegionById(mEtablissement.getZgId());
        addText(mTextLayout,
                r != null && mEtablissement.getEtat() != null && !StringUtils.isEmpty(mEtablissement.getEtat()) ? r
                        .getTitre() : mEtablissement.getCountryName());
        addBigSeparator(mTextLayout);
        // The contact title is always added; the phone and e-mail lines each appear only when
        // their value is non-empty.
        addTitle(mTextLayout, getString(R.string.contact));
        if (!StringUtils.isEmpty(mEtablissement.getNumTelephone())) {
            addText(mTextLayout, getString(R.string.phone) + " : " + mEtablissement.getNumTelephone());
        }
        if (!StringUtils.isEmpty(mEtablissement.getEmail())) {
            addText(mTextLayout, getString(R.string.email) + " : " + mEtablissement.getEmail());
        }

        addBigSeparator(mTextLayout);
        // The access title closes the second container; its details go into the third one.
        addTitle(mTextLayout, getString(R.string.access));

        // The remaining sections are appended to the third text container.
        mTextLayout = (LinearLayout) mRootView.findViewById(R.id.fragment_etablissement_layout_text_3);
        addTitleAndText(mTextLayout, getString(R.string.direction), mEtablissement.getAcces());
        addSeparator(mTextLayout);
        addTitleAndText(mTextLayout, getString(R.string.airport), mEtablissement.getAeroObs());
        // The separator before the train line is added only when there is train text, since
        // addTitleAndText would add nothing after it.
        if (!StringUtils.isEmpty(mEtablissement.getTrainObs())) {
            addSeparator(mTextLayout);
        }
        addTitleAndText(mTextLayout, getString(R.string.train), mEtablissement.getTrainObs());

        // Facilities, services and activities each start with their own big separator, and each is
        // added only when it has at least one entry.
        addFacilities(mTextLayout);

        addServices(mTextLayout, mEtablissement.getService());

        addActivities(mTextLayout, mEtablissement.getActivitesBean());

    }

    /**
     * px is in raw pixels, not dp, so the gap's real size depends on screen density.
     */
    private void addSpacer(LinearLayout layout, int px) {
        View separator = new View(getActivity());
        android.widget.LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                px);
        separator.setLayoutParams(lparams);
        layout.addView(separator);
    }

    private void addActivities(LinearLayout layout, Activites activites) {
        List<String> activityList = new ArrayList<String>();

        // Each activity label is kept only when its flag is true; addListItem capitalises its
        // first letter.
        addListItem(activityList, getString(R.string.activity_biking), activites.getVelo());
        addListItem(activityList, getString(R.string.activity_biking_appart), activites.getVeloAppart());
        addListItem(activityList, getString(R.string.activity_canoe), activites.getCanoe());
        addListItem(activityList, getString(R.string.activity_diving), activites.getPlongee());
        addListItem(activityList, getString(R.string.activity_fish), activites.getPeche());
        addListItem(activityList, getString(R.string.activity_golf9), activites.getGolf());
        addListItem(activityList, getString(R.string.activity_golf18), activites.getGolf2());
        addListItem(activityList, getString(R.string.activity_golf918), activites.getGolf918());
        addListItem(activityList, getString(R.string.activity_horse), activites.getEquitation());
        addListItem(activityList, getString(R.string.activity_hunting), activites.getChasse());
        addListItem(activityList, getString(R.string.activity_kayak), activites.getKayak());
        addListItem(activityList, getString(R.string.activity_nautic_ski), activites.getSkiNautique());
        addListItem(activityList, getString(R.string.activity_polo), activites.getPolo());
        addListItem(activityList, getString(R.string.activity_rafting), activites.getRafting());
        addListItem(activityList, getString(R.string.activity_sailing), activites.getVoile());
        addListItem(activityList, getString(R.string.activity_skiing), activites.getSki());
        addListItem(activityList, getString(R.string.activity_swim_cover), activites.getPiscineCouverte());
        addListItem(activityList, getString(R.string.activity_swim_uncover), activites.getPiscineDecouverte());
        addListItem(activityList, getString(R.string.activity_tennis), activites.getTennis());
        addListItem(activityList, getString(R.string.activity_vtt), activites.getVtt());
        addListItem(activityList, getString(R.string.activity_xc_skiing), activites.getSkiFond());
        // Caves has no fixed label: its own text is the label, and it counts as present when that
        // text is non-null.
        addListItem(activityList, activites.getCaves(), activites.getCaves() != null);

        // The activities section appears only when at least one activity was collected.
        if (activityList.size() > 0) {
            addBigSeparator(layout);
            addTitle(layout, getString(R.string.activities));
            addList(layout, activityList);
            // The blank line adds space at the bottom and, being non-empty, sets the separator
            // flag again.
            addText(layout, "     ");
        }
    }

    private void addServices(LinearLayout layout, Service service) {
        List<String> serviceList = new ArrayList<String>();

        String temp = getString(R.string.service_garage);
        // Each service label is capitalised with the app's locale before being offered to
        // addListItem, so "garage" becomes "Garage".
        addListItem(serviceList,
                temp.substring(0, 1).toUpperCase(RCGlobal.getInstance().getLocale()) + temp.substring(1),
                service.isGarage());

        temp = getString(R.string.service_lift);
        addListItem(serviceList,
                temp.substring(0, 1).toUpperCase(RCGlobal.getInstance().getLocale()) + temp.substring(1),
                service.isAscenseurs());

        temp = getString(R.string.service_parking);
        addListItem(serviceList,
                temp.substring(0, 1).toUpperCase(RCGlobal.getInstance().getLocale()) + temp.substring(1),
                service.isParking());

        temp = getString(R.string.service_terrace);
        addListItem(serviceList,
                temp.substring(0, 1).toUpperCase(RCGlobal.getInstance().getLocale()) + temp.substring(1),
                service.isTerrasse());

        temp = getString(R.string.service_valet);
        addListItem(serviceList,
                temp.substring(0, 1).toUpperCase(RCGlobal.getInstance().getLocale()) + temp.substring(1),
                service.isVoiturier());

        // The services block, including the children line, is added only when at least one service
        // flag is set.
        if (serviceList.size() > 0) {
            addBigSeparator(layout);

            // An age of "0" or an empty value skips the age line and falls through to the generic
            // children line.
            if (!StringUtils.isEmpty(service.getAgeMini()) && !service.getAgeMini().equals("0")) {
                // minimum age is given in months
                String label;
                // Example: "6" gives "6" with the months label, and "30" gives 30 / 12 = 2 with
                // the years label, since integer division drops the extra months.
                if (Integer.parseInt(service.getAgeMini()) < 12) {
                    label = service.getAgeMini() + " " + getString(R.string.service_children_months);
                } else {
                    label = Integer.parseInt(service.getAgeMini()) / 12
                            + " " + getString(R.string.service_children_years);
                }
                String tempCh = getString(R.string.service_children_accepted);
                addText(
                        layout,
                        tempCh.substring(0, 1).toUpperCase(RCGlobal.getInstance().getLocale())
                                + tempCh.substring(1) + " " + label);
            } else if (service.isEnfants() || service.isBabySitting()) {
                String tempCh = getString(R.string.service_children);
                addText(layout, tempCh.substring(0, 1).toUpperCase(RCGlobal.getInstance().getLocale())
                        + tempCh.substring(1));
            }
            // The children line is placed above the "services" title, followed by the bulleted
            // service list.
            addTitle(layout, getString(R.string.services));
            addList(layout, serviceList);

            addText(layout, "     ");
        }
    }

    private void addFacilities(LinearLayout layout) {
        // The facilities row appears if any one of disabled access, dogs, internet or the spa
        // programme (value "-1") applies.
        if (mEtablissement.getService().isHandicapes() || mEtablissement.getService().isChiens()
                || mEtablissement.getService().isInternet() || mEtablissement.getProgrammeSPA().equals("-1")) {
            // Forced so that the row always gets a big separator above it.
            mCanDrawSeparator = true;
            addBigSeparator(layout);
            View viewFacilities = getActivity().getLayoutInflater().inflate(R.layout.cell_facilities, null);
            // The inflated row holds all four icons; each one whose condition is false is removed
            // from the layout with GONE.
            if (!mEtablissement.getService().isHandicapes()) {
                viewFacilities.findViewById(R.id.cell_facilities_disabled).setVisibility(View.GONE);
            }
            if (!mEtablissement.getService().isChiens()) {
                viewFacilities.findViewById(R.id.cell_facilities_animals).setVisibility(View.GONE);
            }
            if (!mEtablissement.getService().isInternet()) {
                viewFacilities.findViewById(R.id.cell_facilities_internet).setVisibility(View.GONE);
            }
            if (!mEtablissement.getProgrammeSPA().equals("-1")) {
                viewFacilities.findViewById(R.id.cell_facilities_spa).setVisibility(View.GONE);
            }
            layout.addView(viewFacilities);
            // Set again so that the next section can draw its separator after the row.
            mCanDrawSeparator = true;
        }
    }

    private void addListItem(List<String> list, String activity, boolean bool) {
        // Null or empty labels are skipped; a label that is capitalised but whose flag is false is
        // not added.
        if ((activity != null) && (!activity.equals(""))) {
            activity = activity.substring(0, 1).toUpperCase(RCGlobal.getInstance().getLocale())
                    + activity.substring(1);
            if (bool) {
                list.add(activity);
            }
        }
    }

    private void addList(LinearLayout layout, List<String> list) {
        // Each entry becomes its own line with a square bullet icon.
        for (String item : list) {
            addTextWithStyle(layout, item, R.style.DarkGreyStandardText, R.drawable.et_ic_square);
        }
    }

    private void addTitleAndText(LinearLayout layout, String title, String text) {
        // An empty text drops the title as well, so an empty field leaves no orphan heading.
        if (!StringUtils.isEmpty(text)) {
            addTitle(layout, title);
            addText(layout, text);
        }
    }

    /**
     * Same as the method above but tags the text view, so refactorPrices can find it.
     */
    private void addTitleAndText(LinearLayout layout, String tag, String title, String text) {
        if (!StringUtils.isEmpty(text)) {
            addTitle(layout, title);
            addText(layout, tag, text);
        }
    }

    private void addTextWithStyle(LinearLayout layout, String string, int style, int drawable) {
        // Delegates with zero left padding.
        addTextWithStyle(layout, string, style, drawable, 0);
    }

    private void addTextWithStyleAndId(LinearLayout layout, String string, String id, int style, int drawable) {
        // Delegates with zero left padding while keeping the tag.
        addTextWithStyleAndId(layout, string, id, style, drawable, 0);
    }

    private void addTextWithStyle(LinearLayout layout, String string, int style, int drawable, int px) {
        // Empty strings add nothing and leave the separator flag unchanged.
        if (!StringUtils.isEmpty(string)) {
            RCTextView text = new RCTextView(getActivity());
            android.widget.LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            text.setTextAppearance(getActivity(), style);
            text.setLayoutParams(lparams);
            text.setText(string);
            // A non-zero px becomes left padding in pixels.
            if (px != 0) {
                text.setPadding(px, 0, 0, 0);
            }
            // A non-zero drawable id becomes a left icon with a 15-pixel gap to the text.
            if (drawable != 0) {
                final Drawable img = getResources().getDrawable(drawable);
                text.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
                text.setCompoundDrawablePadding(15);
            }
            layout.addView(text);
            // Allows the next separator call to draw.
            mCanDrawSeparator = true;
        }
    }

    private void addTextWithStyleAndId(LinearLayout layout, String string, String id, int style, int drawable, int px) {
        if (!StringUtils.isEmpty(string)) {
            RCTextView text = new RCTextView(getActivity());
            android.widget.LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The tag lets refactorPrices and refactorDisclaimer find this view later with
            // findViewWithTag.
            text.setTag(id);
            text.setTextAppearance(getActivity(), style);
            text.setLayoutParams(lparams);
            text.setText(string);
            if (px != 0) {
                text.setPadding(px, 0, 0, 0);
            }
            if (drawable != 0) {
                final Drawable img = getResources().getDrawable(drawable);
                text.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
                text.setCompoundDrawablePadding(15);
            }
            layout.addView(text);
            mCanDrawSeparator = true;
        }
    }

    /**
     * font is a Typeface style such as ITALIC applied on top of the text appearance; this overload
     * sets no icon or padding.
     */
    private void addTextWithStyle(LinearLayout layout, String string, int style, int font, String id) {
        if (!StringUtils.isEmpty(string)) {
            RCTextView text = new RCTextView(getActivity());
            android.widget.LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            text.setTextAppearance(getActivity(), style);
            text.setTypeface(null, font);
            text.setLayoutParams(lparams);
            text.setText(string);
            layout.addView(text);
            // The tag is set only for a non-empty id, so the terminology line with a null id stays
            // untagged.
            if (!StringUtils.isEmpty(id)) {
                text.setTag(id);
            }
            mCanDrawSeparator = true;
        }
    }

    private void addText(LinearLayout layout, String string) {
        // Plain body text with no icon; empty strings are skipped.
        addTextWithStyle(layout, string, R.style.DarkGreyStandardText, 0);
    }

    private void addText(LinearLayout layout, String id, String string) {
        // Plain body text tagged with id, used for the restaurant price lines.
        addTextWithStyleAndId(layout, string, id, R.style.DarkGreyStandardText, 0);
    }

    private void addTitle(LinearLayout layout, String string) {
        // Unlike the text helpers, a title is added even for an empty string; it is upper-cased
        // and sets the separator flag.
        RCTextView text = new RCTextView(getActivity());
        android.widget.LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        text.setTextAppearance(getActivity(), R.style.GreyBlueBigBoldText);
        text.setLayoutParams(lparams);
        text.setText(string.toUpperCase());
        layout.addView(text);
        mCanDrawSeparator = true;
    }

    private void addSeparator(LinearLayout layout) {
        // Draws a 1-pixel rule with 10-pixel margins above and below, only if content was added
        // since the last separator; two calls in a row give one line.
        if (mCanDrawSeparator) {
            View separator = new View(getActivity());
            android.widget.LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            lparams.setMargins(0, 10, 0, 10);
            separator.setLayoutParams(lparams);
            separator.setBackgroundColor(getResources().getColor(R.color.color_list_separator));
            layout.addView(separator);
            mCanDrawSeparator = false;
        }
    }

    private void addBigSeparator(LinearLayout layout) {
        if (mCanDrawSeparator) {

            // Tiles the strike bitmap to fill a strip 15 pixels high with 30-pixel margins; like
            // addSeparator it draws only when the flag is set, then clears it.
            BitmapDrawable tileMe = new BitmapDrawable(BitmapFactory.decodeResource(getResources(),
                    R.drawable.et_sep_strike));
            tileMe.setTileModeX(Shader.TileMode.REPEAT);
            tileMe.setTileModeY(Shader.TileMode.REPEAT);
            ImageView separator = new ImageView(getActivity());
            android.widget.LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 15);
            lparams.setMargins(0, 30, 0, 30);
            separator.setLayoutParams(lparams);
            separator.setBackgroundDrawable(tileMe);
            layout.addView(separator);
            mCanDrawSeparator = false;
        }
    }

    private void initMeteo(Meteo meteo) {
        // Stores the result for loadMeteoFragment and makes the weather panel visible; the panel
        // stays hidden until a weather result is parsed.
        mMeteo = meteo;
        View meteoLayout = mRootView.findViewById(R.id.fragment_etablissement_meteo_hour);
        meteoLayout.setVisibility(View.VISIBLE);
        meteoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                sendEvent("Etab_Meteo", "Etab_Meteo_" + mEtablissement.getNomL());
                loadMeteoFragment();
            }
        });

        mMeteoLogo = (RCImageView) mRootView.findViewById(R.id.fragment_etablissement_meteo_logo);
        // A local drawable named after the icon id is preferred; when the id is empty or has no
        // matching drawable, the icon is loaded from the remote icon URL.
        String iconId = meteo.getCurrent_observation().getIcon();
        // getIdentifier returns 0 for an icon name with no local drawable.
        int iconRes = StringUtils.isEmpty(iconId) ? 0 : getResources().getIdentifier(iconId, "drawable",
                "com.dorsatix.android");
        if (iconRes != 0) {
            mMeteoLogo.setImageDrawable(getResources().getDrawable(iconRes));
        } else {
            mMeteoLogo.loadImage(meteo.getCurrent_observation().getIcon_url());
        }

        // The temperature shows only when both Fahrenheit and Celsius values exist, in the unit
        // picked by the global setting, for example "21°C" for tempC "21".
        String tempF = meteo.getCurrent_observation().getTemp_f();
        String tempC = meteo.getCurrent_observation().getTemp_c();
        String temp;
        if (tempF != null && tempC != null) {
            if (RCGlobal.getInstance().isFahrenheit()) {
                temp = StringUtils.localizedDigits(tempF) + "°F";
            } else {
                temp = StringUtils.localizedDigits(tempC) + "°C";
            }
            mMeteoDegrees.setText(temp);
        }
        else{
            mMeteoDegrees.setVisibility(View.GONE);
        }
        // Phones show the "actual time" label before the local time; tablets show the local time
        // alone in another view; both use the establishment's time zone.
        if (!RCGlobal.getInstance().isTablet()) {
            ((RCTextView) mRootView.findViewById(R.id.fragment_etablissement_meteo_time)).setText(getString(R.string.actual_time)
                    + " " + EtablissementUtils.getCurrentTime(mEtablissement.getTimezoneId()));
        }else{
            ((TextView) mRootView.findViewById(R.id.fragment_etablissement_hour_text)).setText(
                    EtablissementUtils.getCurrentTime(mEtablissement.getTimezoneId()));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only tablets get the menu; phones use the buttons wired in initListener.
        if (RCGlobal.getInstance().isTablet()) {
            inflater.inflate(R.menu.menu_etablissement, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Picks the remove-bookmark icon for a favourite; otherwise the freshly inflated default
        // icon stays.
        if (RCGlobal.getInstance().isTablet() && mEtablissement != null) {
            if (RCGlobal.getInstance().getFavorites().contains(mEtablissement.getIdEtab())) {
                menu.findItem(R.id.menu_bookmark).setIcon(R.drawable.actionbar_top_btn_bookmark_minus);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Directions, bookmark and share are handled here; any other item goes to the superclass,
        // whose answer is returned.
        boolean consumed = true;
        switch (item.getItemId()) {
        case R.id.menu_directions:
            directionDialog.show();
            break;
        case R.id.menu_bookmark:
            addOrRemoveFromFavorites();
            break;
        case R.id.menu_share:
            shareClicked();
            break;
        default:
            consumed = super.onOptionsItemSelected(item);
            break;
        }

        return consumed;
    }

    @Override
    public void requestSuccess(int loaderId, String json) {
        // The superclass runs first for both loader ids.
        super.requestSuccess(loaderId, json);
        // loader 1 fetches the weather, loader 0 the establishment details
        if (loaderId == RCConstants.REQUEST_OPERATION_WEATHER) {
            try {
                // Gson builds a Meteo from the JSON; the panel is shown only when there is a
                // current observation, and a parse failure only prints the stack trace.
                Meteo meteo = new GsonBuilder().create().fromJson(json, Meteo.class);
                if (meteo != null && meteo.getCurrent_observation() != null) {
                    initMeteo(meteo);
                }
            } catch (JsonParseException jsonParseException) {
                jsonParseException.printStackTrace();
            }
        } else if (loaderId == RCConstants.REQUEST_OPERATION_ETABLISSEMENT) {
            // Only the video list is copied from the fetched establishment; the other fields of
            // the already-loaded one stay as they are.
            Etablissement etab = JSONUtils.getEtablissementJson(json);
            if (etab != null) {
                mEtablissement.setVideos(etab.getVideos());
            }
            if (mEtablissement.getVideos() != null) {
                Log.e("nbr videos", "" + mEtablissement.getVideos().size());
                // Example: 5 photos and 2 videos make 7 items; an adapter still holding 5 gets the
                // videos appended, and one already at 7 is left as it is, so a repeated answer
                // does not add the videos twice.
                int nbItemsAboutEstablishment = mEtablissement.getVideos().size() + mEtablissement.getPhotosHd().size();
                if (mGalleryAdapter.getCount() != nbItemsAboutEstablishment) {
                    // The listener always plays the first video in the list.
                    View.OnClickListener videoClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), VideoActivity.class);
                            intent.putExtra(RCConstants.EXTRA_URL, mEtablissement.getVideos().get(0));
                            startActivity(intent);
                        }
                    };

                    if (nbVideos != null) {
                        nbVideos.setText(String.valueOf(mEtablissement.getVideos().size()));
                    }
                    if (videoIcon != null) {
                        videoIcon.setOnClickListener(videoClickListener);
                    }

                    addItems(mEtablissement.getVideos());
                    // The video block is shown only when the fragment's view exists and its layout
                    // has that block.
                    if (getView() != null && getView().findViewById(R.id.fragment_etablissement_layout_video) != null) {
                        getView().findViewById(R.id.fragment_etablissement_layout_video).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.button_gold_linear).setOnClickListener(videoClickListener);
                    }
                }
            }
            // Shows 0 when the answer brought no videos and the count view exists.
            if ((mEtablissement.getVideos() == null || mEtablissement.getVideos().size() == 0) && nbVideos != null) {
                nbVideos.setText("0");
            }
        }
    }

    private void addItems(List<String> items) {
        // The indicator is told about the new pages so that it shows an icon for each video added.
        mGalleryAdapter.addItems(items);
        if (mPageIndicator != null) {
            mPageIndicator.notifyDataSetChanged();
        }
    }

    public void openMapActivity() {
        // Sends a one-element list, with no header and non-clickable info, so the map screen shows
        // only this establishment.
        Intent intent = new Intent(getActivity(), MapActivity.class);
        ArrayList<Etablissement> etablissements = new ArrayList<Etablissement>();
        etablissements.add(mEtablissement);
        intent.putParcelableArrayListExtra(RCConstants.EXTRA_ESTABLISHMENTS, etablissements);
        intent.putExtra(RCConstants.EXTRA_WITH_HEADER, false);
        intent.putExtra(RCConstants.EXTRA_INFO_CLICKABLE, false);
        startActivity(intent);
    }

    public void loadMeteoFragment() {
        // Passes on the stored weather, the establishment and its first HD photo as background,
        // then shows the fragment as an overlay through the host activity.
        MeteoFragment meteoFragment = new MeteoFragment();
        meteoFragment.setMeteo(mMeteo);
        meteoFragment.setEtablissement(mEtablissement);
        meteoFragment.setBackground(mEtablissement.getPhotosHd().get(0));
        ((RCFragmentActivity) getActivity()).addOverallFragment(meteoFragment);
    }

    @Override
    public void onStart() {
        // Sends a tracking screen view named "/Etab/" plus the establishment name each time the
        // fragment starts.
        super.onStart();
        ((RCFragmentActivity) getActivity()).getmGaTracker().sendView("/Etab/" + mEtablissement.getNomL());
    }

    private void toast(int textId) {
        Toast toast = Toast.makeText(getActivity(), textId, Toast.LENGTH_SHORT);
        // The message view may not be found, hence the null check; when found, its text is centred
        // as well as the toast itself.
        TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
        if (v != null) {
            v.setGravity(Gravity.CENTER);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private String addCurrencyWithSinglePrice(String str) {
        String s;
        // Without a loaded currency list the input is returned unchanged.
        if ((RCGlobal.getInstance().getCurrencies() != null) && (RCGlobal.getInstance().getCurrencies().size() > 0)) {
            s = "";

            // Matches a price range followed by a three-letter code, for example "100-200 EUR"
            // with groups "100", "200" and "EUR".
            Pattern p = Pattern.compile("([0-9]{1,20})-([0-9]{1,20}) ([A-Z]{3})");
            Matcher m = p.matcher(str);
            String firstPrice = "";
            String secondPrice = "";
            boolean found = false;
            // The loop keeps only the last match's two numbers, which are then used for the
            // conversion below.
            while (m.find()) {
                found = true;
                firstPrice = m.group(1);
                secondPrice = m.group(2);
            }
            if (found) {
                // EUR prices are converted with the selected currency's rate alone; other
                // currencies pass the establishment currency's rate as well.
                if (mEtablissement.getCodeIso().equals(RCConstants.EUR)) {
                    // str.replace puts the converted range right after the ISO code, turning
                    // "100-200 EUR" into "100-200 EUR (x-y CODE)", where CODE is the selected
                    // currency's code.
                    s = s
                            + str.replace(
                                    mEtablissement.getCodeIso(),
                                    mEtablissement.getCodeIso()
                                            + " ("
                                            + DeviseUtils.switchToTaux(firstPrice, RCGlobal.getInstance()
                                                    .getSelectedCurrency().getDV_TAUX())
                                            + "-"
                                            + DeviseUtils.switchToTaux(secondPrice, RCGlobal.getInstance()
                                                    .getSelectedCurrency().getDV_TAUX())
                                            + " "
                                            + RCGlobal.getInstance().getSelectedCurrency().getDV_CODE_ISO() + ")");
                } else {
                    s = s
                            + str.replace(
                                    mEtablissement.getCodeIso(),
                                    mEtablissement.getCodeIso()
                                            + " ("
                                            + DeviseUtils.switchToTaux(firstPrice, currency.getDV_TAUX(), RCGlobal
                                                    .getInstance().getSelectedCurrency().getDV_TAUX())
                                            + "-"
                                            + DeviseUtils.switchToTaux(secondPrice, currency.getDV_TAUX(), RCGlobal
                                                    .getInstance().getSelectedCurrency().getDV_TAUX())
                                            + " "
                                            + RCGlobal.getInstance().getSelectedCurrency().getDV_CODE_ISO() + ")");
                }
            } else {
                // Single prices need one character before the digits that is not '-', so the end
                // of a range is not read as a separate price.
                Pattern p1 = Pattern.compile("[^-]([0-9]{1,20}) ([A-Z]{3})");
                Matcher m1 = p1.matcher(str);

                // Each match converts its own price inside s, which starts as the whole of str.
                s = str;
                // Each match adds its conversion after " price CODE" in s; the leading space in
                // the search text keeps the trailing digits of longer numbers from matching.
                while (m1.find()) {
                    firstPrice = m1.group(1);
                    if (mEtablissement.getCodeIso().equals(RCConstants.EUR)) {
                        s = s.replace(
                                " " + firstPrice + " " + mEtablissement.getCodeIso(),
                                " " + firstPrice + " " + mEtablissement.getCodeIso()
                                        + " ("
                                        + DeviseUtils.switchToTaux(firstPrice, RCGlobal.getInstance()
                                                .getSelectedCurrency().getDV_TAUX())
                                        + " "
                                        + RCGlobal.getInstance().getSelectedCurrency().getDV_CODE_ISO() + ")");
                    } else {
                        s = s.replace(
                                " " + firstPrice + " " + mEtablissement.getCodeIso(),
                                " " + firstPrice + " " + mEtablissement.getCodeIso()
                                        + " ("
                                        + DeviseUtils.switchToTaux(firstPrice, currency.getDV_TAUX(),
                                                RCGlobal.getInstance().getSelectedCurrency().getDV_TAUX())
                                        + " "
                                        + RCGlobal.getInstance().getSelectedCurrency().getDV_CODE_ISO() + ")");
                    }
                }
            }
            // Puts the input back when nothing was built.
            if ((s != null) && (s.equals(""))) {
                s = str;
            }
        } else {
            s = str;
        }
        return s;
    }

    /**
     * Inserts the selected-currency conversion after every price in a free-text price string,
     * keeping the original text. Ranges like "100-200 EUR" become "100-200 EUR (x-y USD)" and
     * single prices like " 50 EUR" become " 50 EUR (z USD)". With no currency list loaded, or no
     * currency selected, the input comes back unchanged.
     */
    private String addCurrencyWithMultiplePrices(String str) {
        String s;
        if ((RCGlobal.getInstance().getCurrencies() != null) && (RCGlobal.getInstance().getCurrencies().size() > 0)
                && (RCGlobal.getInstance().getSelectedCurrency() != null)) {
            s = "";

            // First pass: each range is converted; the first match builds s from a copy of str,
            // and later matches edit s further.
            Pattern p = Pattern.compile("([0-9]{1,20})-([0-9]{1,20}) ([A-Z]{3})");
            Matcher m = p.matcher(str);
            int i = 0;
            while (m.find()) {
                String firstPrice = m.group(1);

                String secondPrice = m.group(2);
                // i counts the range matches, so only the first one copies str into s.
                if (i == 0) {
                    if (mEtablissement.getCodeIso().equals(RCConstants.EUR)) {
                        s = s
                                + str.replace(
                                        firstPrice + "-" + secondPrice + " " + mEtablissement.getCodeIso(),
                                        firstPrice
                                                + "-"
                                                + secondPrice
                                                + " "
                                                + mEtablissement.getCodeIso()
                                                + " ("
                                                + DeviseUtils.switchToTaux(firstPrice, RCGlobal.getInstance()
                                                        .getSelectedCurrency().getDV_TAUX())
                                                + "-"
                                                + DeviseUtils.switchToTaux(secondPrice, RCGlobal.getInstance()
                                                        .getSelectedCurrency().getDV_TAUX())
                                                + " "
                                                + RCGlobal.getInstance().getSelectedCurrency().getDV_CODE_ISO() + ")");
                    } else {
                        s = s
                                + str.replace(
                                        firstPrice + "-" + secondPrice + " " + mEtablissement.getCodeIso(),
                                        firstPrice
                                                + "-"
                                                + secondPrice
                                                + " "
                                                + mEtablissement.getCodeIso()
                                                + " ("
                                                + DeviseUtils.switchToTaux(firstPrice, currency.getDV_TAUX(),
                                                        RCGlobal.getInstance().getSelectedCurrency().getDV_TAUX())
                                                + "-"
                                                + DeviseUtils.switchToTaux(secondPrice, currency.getDV_TAUX(),
                                                        RCGlobal.getInstance().getSelectedCurrency().getDV_TAUX())
                                                + " "
                                                + RCGlobal.getInstance().getSelectedCurrency().getDV_CODE_ISO() + ")");
                    }
                } else if (mEtablissement.getCodeIso().equals(RCConstants.EUR)) {
                    s = s
                            .replace(
                                    firstPrice + "-" + secondPrice + " " + mEtablissement.getCodeIso(),
                                    firstPrice
                                            + "-"
                                            + secondPrice
                                            + " "
                                            + mEtablissement.getCodeIso()
                                            + " ("
                                            + DeviseUtils.switchToTaux(firstPrice, RCGlobal.getInstance()
                                                    .getSelectedCurrency().getDV_TAUX())
                                            + "-"
                                            + DeviseUtils.switchToTaux(secondPrice, RCGlobal.getInstance()
                                                    .getSelectedCurrency().getDV_TAUX())
                                            + " "
                                            + RCGlobal.getInstance().getSelectedCurrency().getDV_CODE_ISO() + ")");
                } else {
                    s = s
                            .replace(
                                    firstPrice + "-" + secondPrice + " " + mEtablissement.getCodeIso(),
                                    firstPrice
                                            + "-"
                                            + secondPrice
                                            + " "
                                            + mEtablissement.getCodeIso()
                                            + " ("
                                            + DeviseUtils.switchToTaux(firstPrice, currency.getDV_TAUX(), RCGlobal
                                                    .getInstance().getSelectedCurrency().getDV_TAUX())
                                            + "-"
                                            + DeviseUtils.switchToTaux(secondPrice, currency.getDV_TAUX(), RCGlobal
                                                    .getInstance().getSelectedCurrency().getDV_TAUX())
                                            + " "
                                            + RCGlobal.getInstance().getSelectedCurrency().getDV_CODE_ISO() + ")");
                }
                i++;
            }
            i = 0;

            // Second pass: scans the original str for single prices and adds their conversions
            // into s.
            p = Pattern.compile("[^-]([0-9]{1,20}) ([A-Z]{3})");
            m = p.matcher(str);
            // With no range in the text, s starts as the unchanged input.
            if ((s == null) || (s.equals(""))) {
                s = str;
            }
            while (m.find()) {
                String firstPrice = m.group(1);
                // When the digits first occur at the very start of str, the search text has no
                // leading space.
                if (str.indexOf(firstPrice) == 0) {
                    if (mEtablissement.getCodeIso().equals(RCConstants.EUR)) {
                        s = s.replace(
                                firstPrice + " " + mEtablissement.getCodeIso(),
                                firstPrice
                                        + " "
                                        + mEtablissement.getCodeIso()
                                        + " ("
                                        + DeviseUtils.switchToTaux(firstPrice, RCGlobal.getInstance()
                                                .getSelectedCurrency().getDV_TAUX()) + " "
                                        + RCGlobal.getInstance().getSelectedCurrency().getDV_CODE_ISO() + ")");
                    } else {
                        s = s.replace(
                                firstPrice + " " + mEtablissement.getCodeIso(),
                                firstPrice
                                        + " "
                                        + mEtablissement.getCodeIso()
                                        + " ("
                                        + DeviseUtils.switchToTaux(firstPrice, currency.getDV_TAUX(), RCGlobal
                                                .getInstance().getSelectedCurrency().getDV_TAUX()) + " "
                                        + RCGlobal.getInstance().getSelectedCurrency().getDV_CODE_ISO() + ")");
                    }
                } else {
                    // Otherwise the search anchors on a leading space: for "100-200 EUR" the
                    // pattern also matches "00 EUR", but s holds no " 00 EUR", so that match
                    // changes nothing.
                    if (mEtablissement.getCodeIso().equals(RCConstants.EUR)) {
                        s = s.replace(
                                " " + firstPrice + " " + mEtablissement.getCodeIso(),
                                " "
                                        + firstPrice
                                        + " "
                                        + mEtablissement.getCodeIso()
                                        + " ("
                                        + DeviseUtils.switchToTaux(firstPrice, RCGlobal.getInstance()
                                                .getSelectedCurrency().getDV_TAUX()) + " "
                                        + RCGlobal.getInstance().getSelectedCurrency().getDV_CODE_ISO() + ")");
                    } else {
                        s = s.replace(
                                " " + firstPrice + " " + mEtablissement.getCodeIso(),
                                " "
                                        + firstPrice
                                        + " "
                                        + mEtablissement.getCodeIso()
                                        + " ("
                                        + DeviseUtils.switchToTaux(firstPrice, currency.getDV_TAUX(), RCGlobal
                                                .getInstance().getSelectedCurrency().getDV_TAUX()) + " "
                                        + RCGlobal.getInstance().getSelectedCurrency().getDV_CODE_ISO() + ")");
                    }
                }
                i++;
            }
        } else {
            s = str;
        }
        return s;
    }

    public void refactorPrices() {

        // The establishment currency is looked up again, since the currency list may have loaded
        // after initData ran.
        if ((RCGlobal.getInstance().getCurrencies() != null) && (RCGlobal.getInstance().getCurrencies().size() > 0)) {
            currency = DeviseUtils.getCurrencyForCode(mEtablissement.getCodeIso());
        }

        String hotelText = "";
        if (JSONUtils.getBoolean(mEtablissement.getHotel())) {
            // Here only a selected currency that differs from the establishment's is checked; the
            // currency list check happens inside the conversion helpers.
            if ((RCGlobal.getInstance().getSelectedCurrency() != null)
                    && (!mEtablissement.getCodeIso().equals(
                            RCGlobal.getInstance().getSelectedCurrency().getDV_CODE_ISO()))) {
                hotelText = addCurrencyWithSinglePrice(mEtablissement.getChbrePrix());

                hotelText += "\n" + addCurrencyWithSinglePrice(mEtablissement.getApptPrix());
                hotelText += "\n" + getString(R.string.breakfast, addCurrencyWithSinglePrice(mEtablissement.getPdejPrix()));
            } else {
                hotelText += mEtablissement.getChbrePrix() + "\n" + mEtablissement.getApptPrix();
                hotelText += "\n" + getString(R.string.breakfast, mEtablissement.getPdejPrix());
            }

            // Runs under the same hotel condition that created the TAG_HOSTEL view in
            // fillTextLayout.
            TextView textHostel = (TextView) getView().findViewWithTag(TAG_HOSTEL);
            textHostel.setText(hotelText);
        }

        String restText;
        if ((RCGlobal.getInstance().getSelectedCurrency() != null)
                && (!mEtablissement.getCodeIso().equals(
                        RCGlobal.getInstance().getSelectedCurrency().getDV_CODE_ISO()))) {
            restText = addCurrencyWithMultiplePrices(mEtablissement.getRestPrix());
        } else {
            restText = mEtablissement.getRestPrix();
        }

        // Either restaurant view may be missing because its price text was empty, hence the null
        // checks below.
        TextView textRest = (TextView) getView().findViewWithTag(TAG_REST);
        TextView textSecondRest = (TextView) getView().findViewWithTag(TAG_SECOND_REST);

        if (textRest != null) {
            textRest.setText(restText);
        }
        if (textSecondRest != null) {
            // A space is prepended so that a price at the very start of the text still has the
            // preceding character the single-price pattern needs.
            textSecondRest.setText(addCurrencyWithMultiplePrices(" " + mEtablissement.getRestSecondPrix()));
        }
        // The disclaimer is re-evaluated after the prices have been rewritten.
        refactorDisclaimer(getView());
    }

    private void refactorDisclaimer(View v) {
        // The disclaimer is visible exactly when prices are converted: a currency list is loaded,
        // a currency is selected and it differs from the establishment's currency.
        TextView tvDisclaimer = (TextView) v.findViewWithTag(TAG_TEXT_DISCLAIMER);
        if ((RCGlobal.getInstance().getCurrencies() != null) && (RCGlobal.getInstance().getCurrencies().size() > 0)
                && (RCGlobal.getInstance().getSelectedCurrency() != null)
                && (!mEtablissement.getCodeIso().equals(RCGlobal.getInstance().getSelectedCurrency().getDV_CODE_ISO()))) {
            tvDisclaimer.setVisibility(View.VISIBLE);
        } else {
            tvDisclaimer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The currency dialog passes its request code, DIALOG_FRAGMENT_CURRENCY (-1, the value of
        // RESULT_OK), as both codes.
        if (requestCode == RCFragmentActivity.DIALOG_FRAGMENT_CURRENCY) {
            // After the currency dialog, the tagged price lines and the disclaimer are rebuilt in
            // place instead of rebuilding the whole text column.
            refactorPrices();
        }
    }

    private boolean isOnlineBookingEnabled() {
        // Calling equals on the literal means a null field simply reads as disabled.
        return "-1".equals(mEtablissement.getOnlineBooking());
    }

    /**
     * Static, so it holds no reference to the fragment, only to the context it is given.
     */
    private static class SpinnerListener implements AdapterView.OnItemSelectedListener {
        private Context context;
        private String extraId;
        // the first selection event comes from the spinner being shown, not from the user
        private boolean initialDisplay = true;

        public SpinnerListener(Context context, String extraId) {
            this.context = context;
            this.extraId = extraId;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The first call only clears the flag; every later selection opens the tablet home
            // screen for the chosen region.
            if (initialDisplay) {
                initialDisplay = false;
            } else {
                Region region = (Region) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, HomeTabletActivity.class);
                // CLEAR_TOP finishes the activities above an existing HomeTabletActivity in the
                // task instead of stacking another copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The region goes under the key given at construction, so the same class serves
                // both the continent and the country spinner.
                intent.putExtra(extraId, region);
                context.startActivity(intent);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    public static class Item {
        public final String text;
        public final int icon;

        /**
         * The Integer icon is unboxed into the int field.
         */
        public Item(String text, Integer icon) {
            this.text = text;
            this.icon = icon;
        }

        @Override
        public String toString() {
            // The ArrayAdapter in initDialogs uses this text as the row label.
            return text;
        }
    }
}
