/*
 * Checks the REST loader through a fragment that hosts it. The test attaches Probe to an activity,
 * starts GET loads with launchOperation and waits until onLoadFinished has recorded an answer for
 * every id. It then asserts the response codes and that requestSuccess was never reached. answers
 * receives every result, success or failure, while successes only receives what the base class
 * passes to requestSuccess.
 */
package com.dorsatix.android;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;

import com.dorsatix.android.fragments.RCFragmentWithLoader;
import com.dorsatix.android.webservices.RCLoader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The REST loader as the app's fragments use it: launchOperation, then requestSuccess. */
public class LoaderTest extends AppTestCase {

    /** A fragment of the app's kind that records what its loaders answer (the interstitial, 9, aside). */
    public static class Probe extends RCFragmentWithLoader {
        /**
         * Keyed by the response's own id and filled for every result; await polls it until all the
         * requested ids are present.
         */
        final Map<Integer, RCLoader.RESTResponse> answers = new HashMap<Integer, RCLoader.RESTResponse>();
        final Map<Integer, String> successes = new HashMap<Integer, String>();

        /**
         * Packs the URI, the parameters and the GET method under the argument keys of
         * RCFragmentWithLoader, then starts the loader with the given id.
         */
        void load(int id, String url, Bundle params) {
            Bundle args = new Bundle();
            args.putParcelable(ARGS_URI, Uri.parse(url));
            args.putParcelable(ARGS_PARAMS, params);
            args.putString(ARGS_METHOD, RCLoader.verbToString(RCLoader.HTTPVerb.GET));
            launchOperation(id, args);
        }

        @Override
        public void onLoadFinished(Loader<RCLoader.RESTResponse> loader, RCLoader.RESTResponse data) {
            // The answer is recorded before super, so a failing response is captured whatever the
            // base class does with it afterwards.
            answers.put(data.getId(), data);
            super.onLoadFinished(loader, data);
        }

        @Override
        protected void requestSuccess(int loaderId, String data) {
            // Loader 9 is left out, so successes holds only the test's own loads.
            if (loaderId != 9) {
                successes.put(loaderId, data);
            }
        }
    }

    private Probe probe;

    @Before
    public void host() {
        ActionBarActivity activity = Robolectric.buildActivity(ActionBarActivity.class).setup().get();
        probe = new Probe();
        // commitNow attaches the fragment synchronously, so it is already added when a test calls
        // load.
        activity.getSupportFragmentManager().beginTransaction().add(probe, "probe").commitNow();
    }

    private void await(final int... ids) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int id : ids) {
                    if (!probe.answers.containsKey(id)) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** An HTTP error and a host that does not answer: no requestSuccess, no crash; no network is code 0, no data. */
    @Test
    public void failedRequestsReachNoRequestSuccess() throws Exception {
        probe.load(3, "http://api.hotels.example/KEY/unknown/path", new Bundle());
        // Port 1 on localhost gets no answer, which gives the code-0 case; the first URL gets a
        // 404 from the server.
        probe.load(4, "http://localhost:1/KEY/callcenter", new Bundle());
        await(3, 4);

        assertEquals(404, probe.answers.get(3).getCode());
        assertEquals(0, probe.answers.get(4).getCode());
        assertNull(probe.answers.get(4).getData());
        assertTrue(probe.successes.isEmpty());
        // The fragment is still attached after both failures.
        assertTrue(probe.isAdded());
    }
}
