/*
 * Fetches a version description over HTTP in the background and, back on the UI thread, asks the
 * app to show an update popup when the fetched version is newer than the one given to the
 * constructor. doInBackground reads the URL from its first parameter, downloads the body
 * (unpacking it by hand when the response says gzip) and turns it into a Version with Gson, or
 * into null. onPostExecute notifies the parser interface with the code -13 and then compares the
 * dotted version strings part by part. The context and the interface are used only in
 * onPostExecute.
 */
package com.dorsatix.android.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.Version;
import com.dorsatix.android.interfaces.JsonParserInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * AsyncTask used to have the version requests.
 */
public class AsyncTaskVersionRequest extends AsyncTask<String, String, Object> {

    /** Context */
    private Context context;

    /** URL of the request */
    private String url;

    /** Actual version */
    private String actualVersion;

    /** JsonParserInterface */
    private JsonParserInterface parserInterface;

    /**
     * Constructor
     */
    public AsyncTaskVersionRequest(JsonParserInterface parserInterface, String actualVersion,Context context) {
        this.parserInterface = parserInterface;
        this.actualVersion = actualVersion;
        this.context = context;
    }

    @Override
    protected Object doInBackground(String... params) {
        String result = "";

        // Only the first parameter is read, so execute must be given at least one URL; with none,
        // params[0] throws ArrayIndexOutOfBoundsException, which is not caught here.
        url = params[0];

        try {
            HttpGet httpGet = new HttpGet();

            // Set the request URL
            httpGet.setURI (new URI(url));
            httpGet.addHeader("Accept", "*/*");
            // Because gzip is advertised here, the body may arrive compressed, which is why the
            // gzip branch below exists.
            httpGet.addHeader("Accept-Encoding", "gzip, deflate");
            httpGet.addHeader("Content-type", "application/json; application/xml; charset=UTF-8");
            httpGet.addHeader("Accept-Language", RCConstants.LANGUAGE_FR);

            HttpClient httpclient = new DefaultHttpClient();
            // The call blocks until the response arrives, which is why it runs in doInBackground
            // and not on the UI thread.
            HttpResponse httpResponse = httpclient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();

            // Only an exact "gzip" Content-Encoding is unpacked here; any other value, deflate
            // included, goes to EntityUtils as text.
            if (httpEntity.getContentEncoding() != null && httpEntity.getContentEncoding().getValue().equals("gzip")) {

                Reader zin = null;
                StringWriter writer = null;
                String charset = "UTF-8";

                try {
                    InputStream gzipStream = new GZIPInputStream(httpEntity.getContent());
                    zin = new InputStreamReader(gzipStream, charset);
                    writer = new StringWriter();
                    char[] buffer = new char[10240];

                    // Characters are copied in chunks of up to 10240 until read returns -1 at the
                    // end of the stream.
                    for (int length = 0; (length = zin.read(buffer)) > 0;) {
                        writer.write(buffer, 0, length);
                    }

                } finally {
                    // A StringWriter keeps its content after close, so writer.toString() below
                    // still works; closing zin also closes the gzip stream under it.
                    if (writer != null) {
                        writer.close();
                    }
                    if (zin != null) {
                        zin.close();
                    }
                }

                if (writer.toString() != null) {
                    result = writer.toString();
                } else {
                    result = null;
                }

            } else if (httpEntity != null) {
                // UTF-8 is only the fallback charset, used when the response declares none.
                result = EntityUtils.toString(httpEntity, "UTF-8");
            } else {
                result = null;
            }

            Version version = null;

            // A null, empty or whitespace-only body skips parsing, because StringUtils.isEmpty
            // trims, and leaves version null.
            if (!StringUtils.isEmpty(result)) {
                try {
                    Gson gson = new GsonBuilder().create();
                    JsonParser jsonParser = new JsonParser();
                    // getAsJsonObject throws IllegalStateException if the body is a JSON array or
                    // primitive; it is handled as a parse failure.
                    JsonElement jsonObject = jsonParser.parse(result).getAsJsonObject();
                    version = gson.fromJson(jsonObject, Version.class);
                } catch (JsonParseException | IllegalStateException e) {
                    Log.e(getClass().getSimpleName(), "Could not parse the json input");
                }
            } else {
                Log.w(getClass().getSimpleName(), "No json returned");
            }

            // The result is the parsed Version, or null when the body was blank or could not be
            // parsed.
            return version;

        } catch (ClientProtocolException e) {
            // Protocol, I/O and malformed-URL failures are printed and fall through to return
            // null; onPostExecute then only sends the -13 notification.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object result) {

        // The listener is told first, whatever the outcome, even when the result is null.
        parserInterface.jsonParsingEnded(-13);

        if (result != null && result instanceof Version) {

            Version version = (Version) result;

            // Blank version strings are rejected as well, so no comparison is attempted on them.
            if (version != null && version.getVersion() != null && !StringUtils.isEmpty(version.getVersion())) {

                // Versions are compared part by part, numerically; a missing part counts as 0, so
                // "9.10" is newer than "9.9.9" and "1.0" equals "1".
                String[] actualParts = actualVersion.split("\\.");
                String[] newParts = version.getVersion().split("\\.");
                // diff stays 0 while the parts match, and the loop stops at the first part that
                // differs. Example: actual "1.2.1" against new "1.2" gives 0, 0, then 0 vs 1, so
                // diff is negative and no popup is shown. A part that is not a number throws
                // NumberFormatException, which is not caught here.
                int diff = 0;
                for (int i = 0; diff == 0 && i < Math.max(actualParts.length, newParts.length); i++) {
                    diff = Double.compare(i < newParts.length ? Double.parseDouble(newParts[i]) : 0,
                            i < actualParts.length ? Double.parseDouble(actualParts[i]) : 0);
                }

                // Only a strictly newer version shows the popup; equal or older versions do
                // nothing.
                if (diff > 0) {
                    RCGlobal.getInstance().showUpdateAppPopup(version,context );
                }
            }
        }
    }
}
