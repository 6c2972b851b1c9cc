/*
 * Shows the establishment list on phones. onCreate sets the layout, clears the action bar title
 * and hides the progress spinner. The options menu is left empty for search lists, and the home
 * button closes the screen.
 */
package com.dorsatix.android.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dorsatix.android.R;
import com.dorsatix.android.activities.abs.RCFragmentActivity;
import com.dorsatix.android.application.RCConstants;

/**
 * This activity displays the list of establishments
 * 
 */
public class PhoneListEtablissementsActivity extends RCFragmentActivity {

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_etablissements);
        getSupportActionBar().setTitle("");
        // The spinner starts hidden; nothing in this class shows it again.
        setSupportProgressBarIndeterminateVisibility(false);

        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean retour = false;
        
        // For the list type 3, there is no menu
        if(getIntent().getIntExtra(RCConstants.TYPE_LIST_ETABLISSEMENTS, RCConstants.TYPE_AROUND_ME) == RCConstants.TYPE_SEARCH) {
            // Returning true without adding items shows an empty menu and bypasses the items the
            // base class would add.
            retour = true;
        }
        else {
            retour = super.onCreateOptionsMenu(menu);
        }
        
        return retour;
    }
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retour = false;
        
        switch (item.getItemId()) {
        	// The user clicked on the up button of the menu
            case android.R.id.home:
                // Up just finishes this activity and returns to whatever screen is below it.
                finish();
                retour = true;
                break;
            default:
                // Every other item is left to the base class, which decides the result.
                retour = super.onOptionsItemSelected(item);
                break;
        }
        
        return retour;
    }
}
