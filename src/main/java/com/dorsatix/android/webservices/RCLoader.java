/*
 * Runs one HTTP request on the loader's background thread and returns the status and body as a
 * RESTResponse. loadInBackground builds the URL from the action and every param, then sends it
 * with the chosen verb. It reads the body and unzips it when the response says gzip. deliverResult
 * keeps the last response, so onStartLoading can hand it straight back and only requests again
 * when there is none or the content was marked changed. onReset drops the kept response.
 */
package com.dorsatix.android.webservices;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * Loader that performs one HTTP request, with the params as its query string, and returns its
 * status code and body.
 */
public class RCLoader extends AsyncTaskLoader<RCLoader.RESTResponse> {

	private static final String TAG = RCLoader.class.getName();

	/**
	 * The name of each constant is sent as the request method, through verbToString.
	 */
	public enum HTTPVerb {
		GET, POST, PUT, DELETE
	}

	/**
	 * id is the loader's own id, taken from getId when the response is built in loadInBackground.
	 */
	public static class RESTResponse {
		private int id;
		private int code;
		private String data;

		public RESTResponse(int id, int code, String data) {
			this.id = id;
			this.code = code;
			this.data = data;
		}

		/** @return the id of the loader */
		public int getId() {
			return id;
		}

		/** @return the HTTP status, 0 on a network error */
		public int getCode() {
			return code;
		}

		/** @return the body, null on a network error */
		public String getData() {
			return data;
		}
	}

	private HTTPVerb verb;
	private Uri action;
	private Bundle params;
	/**
	 * Last delivered response: null until the first delivery, and null again after onReset.
	 */
	private RESTResponse response;

	public RCLoader(Context context, HTTPVerb verb, Uri action, Bundle params) {
		super(context);
		this.verb = verb;
		this.action = action;
		this.params = params;
	}

	/**
	 * A null name gives GET; any other name must match a constant exactly, otherwise valueOf
	 * throws IllegalArgumentException.
	 */
	public static HTTPVerb stringToVerb(String verb) {
		return verb == null ? HTTPVerb.GET : HTTPVerb.valueOf(verb);
	}

	public static String verbToString(HTTPVerb verb) {
		return verb.name();
	}

	@Override
	public RESTResponse loadInBackground() {
		Uri.Builder builder = action.buildUpon();
		// params must not be null. Each value goes through String.valueOf, so a null value is sent
		// as the text null and a number as its decimal form.
		for (String key : params.keySet()) {
			builder.appendQueryParameter(key, String.valueOf(params.get(key)));
		}
		Uri uri = builder.build();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
			connection.setRequestMethod(verbToString(verb));
			connection.setRequestProperty("Accept-Encoding", "gzip");
			int code = connection.getResponseCode();
			// Statuses from 400 up are read from the error stream, which can be null when there is
			// no body; data then stays null, so a 404 with no body gives code 404 and null data.
			InputStream input = code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
			String data = null;
			if (input != null) {
				// Asking for gzip only allows it; the body is unzipped only when the response's
				// Content-Encoding is exactly gzip.
				if ("gzip".equals(connection.getContentEncoding())) {
					input = new GZIPInputStream(input);
				}
				Reader reader = new InputStreamReader(input, "UTF-8");
				StringWriter writer = new StringWriter();
				char[] buffer = new char[10240];
				// read returns -1 at the end of the stream, which ends the loop; each pass appends
				// up to 10240 chars.
				for (int length = 0; (length = reader.read(buffer)) > 0;) {
					writer.write(buffer, 0, length);
				}
				reader.close();
				data = writer.toString();
			}
			connection.disconnect();
			return new RESTResponse(getId(), code, data);
		} catch (IOException e) {
			Log.e(TAG, "Request failed: " + uri, e);
			return new RESTResponse(getId(), 0, null);
		}
	}

	@Override
	public void deliverResult(RESTResponse data) {
		// The response is kept before it is passed on, so a later onStartLoading can deliver it
		// again without a new request.
		response = data;
		super.deliverResult(data);
	}

	@Override
	protected void onStartLoading() {
		// A kept response is delivered at once. A new load follows only if there is none, or if
		// takeContentChanged reports a change; that call also clears the flag.
		if (response != null) {
			deliverResult(response);
		}
		if (response == null || takeContentChanged()) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		response = null;
	}
}
