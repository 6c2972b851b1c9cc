/*
 * Shows establishments on a map, optionally under a header that gives the list's title and size.
 * onCreate reads the list type, region, header flag, establishment list and clickability from the
 * launching intent. When no list was passed, it builds one from the type. It then looks up the
 * header views and fills them, and adds an RCMapFragment that receives the list. onResume goes
 * through the same map setup, which the null check turns into a no-op once the fragment exists.
 */
package com.dorsatix.android.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsatix.android.R;
import com.dorsatix.android.activities.abs.RCFragmentActivity;
import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.Etablissement;
import com.dorsatix.android.bean.Region;
import com.dorsatix.android.fragments.RCMapFragment;
import com.dorsatix.android.utils.EtablissementUtils;

import java.util.List;

/**
 * This activity displays a map
 * 
 */
public class MapActivity extends RCFragmentActivity {
    /** The type of the establishments displayed */
    private int type;
    /** The region whose establishments are displayed */
    private Region region;
    /** The map fragment */
    private RCMapFragment mapFragment;
    /** The list of establishments displayed */
    private List<Etablissement> etablissements;
    /** This variable is to know if the header of the map must be displayed */
    private boolean withHeader;
    /** A boolean to know if the establishment information is clickable on the map */
    private boolean infoClickable;
    /** The header layout */
    private View headerLayout;
    /** The header title */
    private TextView headerTitle;
    /** The button to return to the list */
    private ImageView listButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        
        // A missing extra means TYPE_AROUND_ME, so a bare intent shows establishments by distance.
        type = getIntent().getIntExtra(RCConstants.TYPE_LIST_ETABLISSEMENTS, RCConstants.TYPE_AROUND_ME);
        region = (Region) getIntent().getSerializableExtra(RCConstants.EXTRA_REGION);
        withHeader = getIntent().getBooleanExtra(RCConstants.EXTRA_WITH_HEADER, false);
        // A list passed by the caller is used as it is, whatever the type, and neither branch
        // below replaces it.
        etablissements = getIntent().getParcelableArrayListExtra(RCConstants.EXTRA_ESTABLISHMENTS);
        infoClickable = getIntent().getBooleanExtra(RCConstants.EXTRA_INFO_CLICKABLE, false);
        
        // 0: around me, 1: region
        if(etablissements == null && type == RCConstants.TYPE_AROUND_ME) {
            // No list was passed for "around me", so it is built from establishment distances.
            etablissements = EtablissementUtils.filterEtablissementWithDistance();
        } else if(etablissements == null && type == RCConstants.TYPE_BY_DESTINATION) {
            // For a destination, the list is the establishments of the region read above. For any
            // other type with no list passed, the field stays null.
            etablissements = EtablissementUtils.filterEtablissementsByRegion(region);
        }
        
        // These views must be found before generateHeader, which writes to them.
        headerLayout = findViewById(R.id.fragment_map_etab_infos_relative);
        headerTitle = (TextView) findViewById(R.id.fragment_map_etab_relative_title);
        listButton = (ImageView) findViewById(R.id.fragment_map_etab_list_button);
        
        this.generateHeader();
        // The list must already be set here, because the fragment receives it at creation.
        setUpMapIfNeeded();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Calling this again on resume only adds the fragment if onCreate did not, since
        // mapFragment is kept once set.
        setUpMapIfNeeded();
    }

    /**
     * This method is called when we need to set up the map fragment
     */
    private void setUpMapIfNeeded() {
        if (mapFragment == null) {

            mapFragment = new RCMapFragment();
            // The list is handed over before the transaction commits, so the fragment has it when
            // it attaches.
            mapFragment.setEtablissements(etablissements);
            mapFragment.setAllGesturesEnabled(true)
                       .setZoomControlsEnabled(true)
                       .setMyLocationButtonEnabled(RCGlobal.getInstance().isLocalizationAllowed(getApplicationContext()))
                       .withCurrentPosition(RCGlobal.getInstance().isLocalizationAllowed(getApplicationContext()))
                       .setIsEtablissementClickable(infoClickable);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // replace puts this fragment in map_container in place of any fragment already there.
            fragmentTransaction.replace(R.id.map_container, mapFragment);
            fragmentTransaction.commit();
        }
    }
    
    /**
     * This method is called when we need to generate the header information
     */
    private void generateHeader() {
        if(withHeader) {
            headerLayout.setVisibility(View.VISIBLE);

            String text = "";
            // Reads the same extra with the same default as onCreate, so type is unchanged.
            type = getIntent().getIntExtra(RCConstants.TYPE_LIST_ETABLISSEMENTS, RCConstants.TYPE_AROUND_ME);
            // 0: around me, 1: region, 2: favorites
            if(type == RCConstants.TYPE_AROUND_ME) {
                // Only the three listed types produce a title; any other type leaves the text
                // empty.
                text = getString(R.string.around_me_title, etablissements.size());
            } else if(type == RCConstants.TYPE_BY_DESTINATION) {
                text = region.getTitre() + " (" + etablissements.size() + ")";
            } else if(type == RCConstants.TYPE_FAVORITES) {
                text = getString(R.string.my_favorites, etablissements.size());
            }

            SpannableString textSpan = new SpannableString(text);
            // The three spans split the text on its parentheses. For "Paris (12)", "(" is at 6 and
            // ")" at 9, so 0–7 "Paris (" is grey, 7–9 "12" is gold, and 9–10 ")" is grey.
            textSpan.setSpan(new TextAppearanceSpan(this, R.style.LightGreyBiggerText), 0, text.indexOf("(") + "(".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textSpan.setSpan(new TextAppearanceSpan(this, R.style.GoldBiggerText), text.indexOf("(") + "(".length(), text.indexOf(")"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textSpan.setSpan(new TextAppearanceSpan(this, R.style.LightGreyBiggerText), text.indexOf(")"), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            headerTitle.setText(textSpan, TextView.BufferType.SPANNABLE);
            
            listButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing returns to the activity that opened the map, which is the list in
                    // this flow.
                    finish();
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the hidden header takes no space above the map.
            headerLayout.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // The same screen name is sent on every start, whatever the list type.
        mGaTracker.sendView("/Rech_AutourMoi_Carte");
    }
}
