/*
 * Downloads the currency list, parses it, and stores it in RCGlobal on a background thread, then
 * notifies the caller through JsonParserInterface. A gzip-encoded body is decompressed by hand,
 * and any other body is read as UTF-8 text. The JSON array is turned into Currency beans. Entries
 * without a rate are dropped, and the rest are sorted by ISO code before replacing the global
 * list. The caller is notified with code -11 whether the request succeeded or not.
 */
package com.dorsatix.android.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.Currency;
import com.dorsatix.android.interfaces.JsonParserInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * AsyncTask that requests the list of currencies and stores it into the
 * global object
 * 
 */
public class AsyncTaskCurrencyRequest extends AsyncTask<String, String, Object> {

	private JsonParserInterface parserInterface;

	private String url;

	/**
	 * Create a new instance of this task
	 * 
	 * @param parserInterface
	 *            Parser which will handle json response
	 */
	public AsyncTaskCurrencyRequest(JsonParserInterface parserInterface) {
		super();
		this.parserInterface = parserInterface;
	}

	/**
	 * Launch the request and parse the json response to pack it as
	 * List<Currency>. Sort the list by ISO code and push it into RCGlobal
	 * 
	 * @return
	 * 
	 */
	@Override
	protected Object doInBackground(String... params) {

		// The first argument passed to execute() is the request URL; any further ones are ignored.
		this.url = params[0];
		try {
			HttpGet request = new HttpGet();
			request.setURI(new URI(url));
			request.addHeader("Accept", "*/*");
			request.addHeader("Accept-Encoding", "gzip, deflate");
			request.addHeader("Content-type",
					"application/json; application/xml; charset=UTF-8");
			request.addHeader("Accept-Language", RCConstants.LANGUAGE_FR);

			DefaultHttpClient client = new DefaultHttpClient();

			HttpResponse response = client.execute(request);

			HttpEntity responseEntity = response.getEntity();

			String json = null;
			// The content encoding is compared with "gzip" exactly, so any other value falls to
			// the plain-text branch.
			if (responseEntity.getContentEncoding() != null
					&& responseEntity.getContentEncoding().getValue()
							.equals("gzip")) {
				String charset = "UTF-8";
				Reader reader = null;
				StringWriter writer = null;
				try {
					InputStream ungzippedResponse = new GZIPInputStream(
							responseEntity.getContent());
					reader = new InputStreamReader(ungzippedResponse, charset);
					writer = new StringWriter();

					char[] buffer = new char[10240];
					// Copies decoded characters in 10240-char chunks until read() reports no more
					// data.
					for (int length = 0; (length = reader.read(buffer)) > 0;) {
						writer.write(buffer, 0, length);
					}
				} finally {
					// If the GZIPInputStream constructor throws, writer and reader are still null
					// here.
					if (writer != null) {
						writer.close();
					}
					if (reader != null) {
						reader.close();
					}
				}

				if (writer.toString() != null) {
					json = writer.toString();
				}

			} else if (responseEntity != null) {
				json = EntityUtils.toString(responseEntity, "UTF-8");
			}

			if (!StringUtils.isEmpty(json)) {
				try {

					Gson gson = new GsonBuilder().create();
					JsonParser jParser = new JsonParser();
					// The body must be a top-level JSON array; anything else throws and is only
					// logged.
					JsonArray jArray = jParser.parse(json).getAsJsonArray();
					List<Currency> currencies = new ArrayList<Currency>();
					if (jArray != null) {
						for (JsonElement obj : jArray) {
							Currency bean = gson.fromJson(obj, Currency.class);
							// Ignore currencies without a rate
							if (!StringUtils.isEmpty(bean.getDV_TAUX())) {
								currencies.add(bean);
							}
						}
					}
					// An empty result leaves the currencies already stored in RCGlobal in place
					// instead of clearing them.
					if (currencies.size() > 0) {
						Collections.sort(currencies, new Comparator<Currency>() {
							public int compare(Currency o1, Currency o2) {
								// Case is ignored, so "eur" sorts before "USD".
								return o1.getDV_CODE_ISO().compareToIgnoreCase(o2.getDV_CODE_ISO());
							}
						});
						RCGlobal.getInstance().setCurrencies(currencies);
					}
				} catch (JsonParseException e) {
					Log.e(getClass().getSimpleName(),
							"Could not parse the json input");

				}
			} else {
				Log.w(getClass().getSimpleName(), "No json returned");
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		// The result is always null; the outcome is only visible through RCGlobal.
		return null;

	}

	@Override
	protected void onPostExecute(Object result) {
		// Runs on the UI thread after doInBackground, including when the download or parsing
		// failed.
		parserInterface.jsonParsingEnded(-11);
	}

}
