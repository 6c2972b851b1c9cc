package com.dorsatix.android.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.dorsatix.android.bean.Version;

/**
 * Reads the version number and release notes handed over by openMe.
 */
public class DialogActivity extends Activity {

    private String version, note;


    /**
     * Started from an Application context rather than an Activity, so the intent has no calling
     * activity to attach to and asks for a new task.
     */
    public static void openMe(Application app, Version version){
        Intent intent = new Intent(app, DialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("intent_version_number", version.getVersion());
        intent.putExtra("intent_version_note", version.getRelease_notes());
        app.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //text version (intent_version_number)
		version = getIntent().getStringExtra("intent_version_number");

        //text note (intent_version_note)
		note = getIntent().getStringExtra("intent_version_note");
    }
}
