/*
 * Shows a tablet home screen with a map child fragment and a left-hand panel that switches between
 * the global, continent, destination-list, favorites, history and around-me child fragments. Each
 * load method looks up its child fragment by tag. It reuses that fragment and updates its
 * arguments, or creates it with a fresh argument bundle, then commits a child transaction that
 * slides in the direction given. When the activity is created, the fragment starts a version check
 * and a news request and sets up the map. News responses reach requestSuccess, where they are
 * parsed, filtered, sorted latest first, stored in RCGlobal and announced to the host activity.
 * onResume opens a continent or country panel when the host intent carries one.
 */
package com.dorsatix.android.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.dorsatix.android.R;
import com.dorsatix.android.activities.HomeTabletActivity;
import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.Actualite;
import com.dorsatix.android.bean.Region;
import com.dorsatix.android.interfaces.JsonParserInterface;
import com.dorsatix.android.utils.AnimationDirection;
import com.dorsatix.android.utils.AsyncTaskVersionRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HomeWorldwideFragment extends RCFragmentWithLoader implements JsonParserInterface {

    /**
     * Tags used both to find child fragments in the child fragment manager and as back-stack entry
     * names; only the global tag is public.
     */
    public static final String TAG_GLOBAL = "TAG_GLOBAL";
    private static final String TAG_CONTINENT = "TAG_CONTINENT";
    private static final String TAG_ESTABLISHMENT = "TAG_ESTABLISHMENT";
    private static final String TAG_FAVORITES = "TAG_FAVORITES";
    private static final String TAG_HISTORY = "TAG_HISTORY";
    private static final String TAG_AROUND_ME = "TAG_AROUND_ME";

    /**
     * Map child fragment, assigned in onActivityCreated (found or created); null before that call.
     */
    private RCMapFragment mapFragment;

    public RCMapFragment getMapFragment() {
        return mapFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Commits the global panel into the left container without a back-stack entry, so it is
        // the base state that back navigation from the other panels returns to.
        loadGlobal(AnimationDirection.TO_PARENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_worldwide, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The news request's response is handled by requestSuccess below, under the
        // REQUEST_OPERATION_ACTU loader id.
        RCGlobal.getInstance().checkNotationPopUp(getActivity());
        checkStoreVersion();
        fetchActualites();

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        // Looking the map up by container id first means a map already held by the child manager,
        // for example after recreation, is reused instead of being replaced by a second instance.
        mapFragment = (RCMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_map);

        if (mapFragment == null) {
            mapFragment = new RCMapFragment();
            // The location button and current-position display both follow whether localization is
            // allowed at this moment.
            mapFragment.setAllGesturesEnabled(true)
                    .setZoomControlsEnabled(true)
                    .setMyLocationButtonEnabled(RCGlobal.getInstance().isLocalizationAllowed(getActivity()))
                    .withCurrentPosition(RCGlobal.getInstance().isLocalizationAllowed(getActivity()))
                    .setIsEtablissementClickable(true);

            fragmentTransaction.replace(R.id.fragment_map, mapFragment);
        }
        // Committed on both paths; when the map already exists the transaction carries no
        // operations.
        fragmentTransaction.commit();
    }

    /**
     * Reads the installed versionName and hands it, with this fragment and the activity, to
     * AsyncTaskVersionRequest for comparison against the remote version; a missing package entry
     * is only logged and no request is made.
     */
    private void checkStoreVersion() {
        try {

            String actualVersion = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;

            new AsyncTaskVersionRequest(HomeWorldwideFragment.this, actualVersion, getActivity())
                    .execute("http://api.hotels.example/API_KEY/version/android/en.json");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both extras are read from the host intent on every resume. A continent takes priority
        // over a country, and with neither extra the left panel stays as it is.
        Region continent = (Region) getActivity().getIntent().getSerializableExtra(
                RCConstants.EXTRA_CONTINENT);
        Region country = (Region) getActivity().getIntent().getSerializableExtra(
                RCConstants.EXTRA_COUNTRY);

        if (continent != null) {
            loadContinent(continent);
        } else if (country != null) {
            loadEtablissements(country);
        }

    }

    /**
     * Left empty: this class does no work when a parse finishes.
     */
    @Override
    public void jsonParsingEnded(int loaderId) {

    }

    /**
     * Shows the global panel without recording a back-stack entry.
     */
    public void loadGlobal(AnimationDirection animationDirection) {
        loadGlobal(animationDirection, false);
    }

    /**
     * Reuses an existing HomeGlobalFragment found by tag, so its state survives; addToBackstack
     * decides whether back returns to the previous panel.
     */
    public void loadGlobal(AnimationDirection animationDirection, boolean addToBackstack) {
        FragmentTransaction fragmentTransaction = getTransaction(animationDirection);

        HomeGlobalFragment foundFragment = (HomeGlobalFragment) getChildFragmentManager()
                .findFragmentByTag(TAG_GLOBAL);
        Fragment newFragment = foundFragment != null ? foundFragment
                : new HomeGlobalFragment();

        replaceLeftFragment(fragmentTransaction, newFragment, TAG_GLOBAL, addToBackstack);
    }

    /**
     * A Region supplied directly is treated as navigating down the hierarchy, so it slides in from
     * the right.
     */
    public void loadContinent(Region continent) {
        loadContinent(continent, AnimationDirection.TO_CHILD);
    }

    /**
     * Resolves the key through the global regions map and animates as a move back toward the
     * parent.
     */
    public void loadContinent(String continentKey) {
        loadContinent(RCGlobal.getInstance()
                .getRegionsMap()
                .get(continentKey), AnimationDirection.TO_PARENT);
    }

    public void loadContinent(Region continent, AnimationDirection animationDirection) {
        FragmentTransaction fragmentTransaction = getTransaction(animationDirection);

        HomeContinentFragment foundFragment = (HomeContinentFragment) getChildFragmentManager()
                .findFragmentByTag(TAG_CONTINENT);
        // A fragment that is already added cannot take a new Bundle through setArguments, so a
        // reused fragment has its existing arguments bundle changed in place.
        Fragment newFragment = foundFragment;

        if (foundFragment != null) {
            newFragment = foundFragment;
            newFragment.getArguments().putSerializable(RCConstants.EXTRA_REGION, continent);
        }
        else {
            newFragment = new HomeContinentFragment();
            Bundle b = new Bundle();
            b.putSerializable(RCConstants.EXTRA_REGION, continent);
            newFragment.setArguments(b);
        }
        // This short overload always adds a back-stack entry named after the tag.
        replaceLeftFragment(fragmentTransaction, newFragment, TAG_CONTINENT);
    }

    /**
     * Opens the establishment list for one country; the list type TYPE_BY_DESTINATION is written
     * on both the reuse and create paths so the fragment always gets it.
     */
    public void loadEtablissements(Region country) {
        FragmentTransaction fragmentTransaction = getTransaction(AnimationDirection.TO_CHILD);

        TabletListEtablissementsFragment foundFragment
                = (TabletListEtablissementsFragment)
                getChildFragmentManager().findFragmentByTag(TAG_ESTABLISHMENT);

        Fragment newFragment = foundFragment;

        if (foundFragment != null) {
            newFragment = foundFragment;
            newFragment.getArguments().putSerializable(RCConstants.EXTRA_REGION, country);
            newFragment.getArguments().putInt(RCConstants.TYPE_LIST_ETABLISSEMENTS, RCConstants.TYPE_BY_DESTINATION);
        }
        else {
            newFragment = new TabletListEtablissementsFragment();
            Bundle b = new Bundle();
            b.putSerializable(RCConstants.EXTRA_REGION, country);
            b.putInt(RCConstants.TYPE_LIST_ETABLISSEMENTS, RCConstants.TYPE_BY_DESTINATION);
            newFragment.setArguments(b);
        }

        replaceLeftFragment(fragmentTransaction, newFragment, TAG_ESTABLISHMENT);
    }

    /**
     * Same reuse-or-create pattern as loadEtablissements, but the only argument is the list type
     * TYPE_FAVORITES.
     */
    public void loadFavorites() {
        FragmentTransaction fragmentTransaction = getTransaction(AnimationDirection.TO_CHILD);

        FavoritesFragment foundFragment
                = (FavoritesFragment) getChildFragmentManager().findFragmentByTag(TAG_FAVORITES);

        Fragment newFragment = foundFragment;

        if (foundFragment != null) {
            newFragment = foundFragment;
            newFragment.getArguments().putInt(RCConstants.TYPE_LIST_ETABLISSEMENTS, RCConstants.TYPE_FAVORITES);
        }
        else {
            newFragment = new FavoritesFragment();
            Bundle b = new Bundle();
            b.putInt(RCConstants.TYPE_LIST_ETABLISSEMENTS, RCConstants.TYPE_FAVORITES);
            newFragment.setArguments(b);
        }

        replaceLeftFragment(fragmentTransaction, newFragment, TAG_FAVORITES);
    }

    /**
     * Same pattern, with list type TYPE_HISTORY.
     */
    public void loadHistory() {
        FragmentTransaction fragmentTransaction = getTransaction(AnimationDirection.TO_CHILD);

        HistoryFragment foundFragment
                = (HistoryFragment) getChildFragmentManager().findFragmentByTag(TAG_HISTORY);

        Fragment newFragment = foundFragment;

        if (foundFragment != null) {
            newFragment = foundFragment;
            newFragment.getArguments().putInt(RCConstants.TYPE_LIST_ETABLISSEMENTS, RCConstants.TYPE_HISTORY);
        }
        else {
            newFragment = new HistoryFragment();
            Bundle b = new Bundle();
            b.putInt(RCConstants.TYPE_LIST_ETABLISSEMENTS, RCConstants.TYPE_HISTORY);
            newFragment.setArguments(b);
        }

        replaceLeftFragment(fragmentTransaction, newFragment, TAG_HISTORY);
    }

    /**
     * Same pattern, with list type TYPE_AROUND_ME.
     */
    public void loadAroundMe() {
        FragmentTransaction fragmentTransaction = getTransaction(AnimationDirection.TO_CHILD);

        AroundMeListFragment foundFragment = (AroundMeListFragment) getChildFragmentManager()
                .findFragmentByTag(TAG_AROUND_ME);

        Fragment newFragment = foundFragment;

        if (foundFragment != null) {
            newFragment = foundFragment;
            newFragment.getArguments().putInt(RCConstants.TYPE_LIST_ETABLISSEMENTS,
                    RCConstants.TYPE_AROUND_ME);
        }
        else {
            newFragment = new AroundMeListFragment();
            Bundle b = new Bundle();
            b.putInt(RCConstants.TYPE_LIST_ETABLISSEMENTS, RCConstants.TYPE_AROUND_ME);
            newFragment.setArguments(b);
        }
        replaceLeftFragment(fragmentTransaction, newFragment, TAG_AROUND_ME);
    }

    /**
     * Each navigation gets its own child transaction with the animations already set, ready for
     * replaceLeftFragment to fill and commit.
     */
    private FragmentTransaction getTransaction(AnimationDirection animationDirection) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        setTransactionAnimation(fragmentTransaction, animationDirection);
        return fragmentTransaction;
    }

    private void replaceLeftFragment(FragmentTransaction transaction, Fragment fragment, String tag) {
        replaceLeftFragment(transaction, fragment, tag, true);
    }

    /**
     * The back-stack entry is added before replace so that popping it restores the previous left
     * fragment. The tag serves as the entry name and as the lookup tag for the next load call.
     */
    private void replaceLeftFragment(FragmentTransaction transaction, Fragment fragment, String tag,
            boolean addToBackstack) {
        if (addToBackstack) {
            transaction.addToBackStack(tag);
        }
        transaction.replace(R.id.home_left_fragment, fragment, tag);
        transaction.commit();
    }

    /**
     * The four animations are enter, exit, pop-enter and pop-exit. For TO_CHILD the new panel
     * enters from the right and the old one leaves to the left, and back reverses this. Any other
     * direction leaves the transaction with no custom animations.
     */
    private void setTransactionAnimation(FragmentTransaction transaction,
            AnimationDirection direction) {
        switch (direction) {
            case TO_CHILD:
                transaction.setCustomAnimations(R.anim.from_right, R.anim.to_left, R.anim.from_left,
                        R.anim.to_right);
                break;
            case TO_PARENT:
                transaction.setCustomAnimations(R.anim.from_left, R.anim.to_right, R.anim.from_right,
                        R.anim.to_left);
                break;
        }
    }

    @Override
    public void requestSuccess(int loaderId, String stringResult) {
        super.requestSuccess(loaderId, stringResult);
        if (loaderId == RCConstants.REQUEST_OPERATION_ACTU) {
            try {
                // The date format must match the feed's date strings so the start dates
                // deserialize into Date objects that the sort below can compare.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                JsonParser parser = new JsonParser();
                // If the body is not a JSON array, getAsJsonArray throws IllegalStateException,
                // which the catch at the end handles.
                JsonArray jArray = parser.parse(stringResult).getAsJsonArray();

                List<Actualite>  actualites = new ArrayList<>();

                if (jArray != null) {
                    for (JsonElement obj : jArray) {
                        Actualite bean = gson.fromJson( obj , Actualite.class);
                        // Entries without a description are dropped and never reach the sort or
                        // the global list.
                        if (bean.getDesc() != null) {
                            actualites.add(bean);
                        }
                    }
                }

                if (actualites != null && actualites.size() > 0) {

                    // Sorts in descending order by start date. An item starting later returns -1
                    // and goes first, an earlier one returns 1, and equal dates return 0, which
                    // keeps their order because Collections.sort is stable.
                    Collections.sort(actualites, new Comparator<Actualite>() {
                        @Override public int compare(Actualite o1, Actualite o2) {
                            int ret = 0;

                            if (!o1.getDateDebut().equals(o2.getDateDebut())) {
                                if (o1.getDateDebut().before(o2.getDateDebut())) {
                                    ret = 1;
                                } else if (o1.getDateDebut().after(o2.getDateDebut())) {
                                    ret = -1;
                                }
                            }
                            return ret;
                        }
                    });

                    // Runs only when at least one entry survived, so an empty or fully filtered
                    // response leaves the previously stored news untouched.
                    RCGlobal.getInstance().setActualites(actualites);

                    // The cast requires the host to be a HomeTabletActivity, which is notified
                    // that news are available.
                    if (actualites != null && actualites.size() > 0) {
                        ((HomeTabletActivity) getActivity()).newsAdded();
                    }

                }

            } catch (JsonParseException | IllegalStateException e1) {
                // A malformed body is only logged; nothing is stored and the activity is not
                // notified.
                e1.printStackTrace();
            }
        }
    }
}
