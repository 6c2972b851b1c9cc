package com.dorsatix.android.utils;

import android.os.AsyncTask;
import android.os.Environment;

import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.interfaces.JsonParserInterface;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * AsyncTask that downloads the etablissements update json into the cache
 * directory of the external storage
 * 
 */
public class AsyncTaskUpdateRequest extends AsyncTask<String, String, Object> {

	/**
	 * A weak reference lets the activity be collected while the download runs.
	 */
	private WeakReference<JsonParserInterface> parserInterface;
	private volatile HttpClient client;
	private String url;

	/**
	 * Create a new instance of this task
	 * 
	 * @param parserInterface
	 *            Parser which will handle json response
	 */
	public AsyncTaskUpdateRequest(JsonParserInterface parserInterface) {
		super();
		this.parserInterface = new WeakReference<JsonParserInterface>(
				parserInterface);
	}

	/**
	 * Cancel the task Shutdown the client to totally stop download of the
	 * json
	 */
	public void cancel() {
		// Shutting down the connection manager aborts a blocked read, which cancel(true) alone may
		// not interrupt.
		if(client != null){
			client.getConnectionManager().shutdown();
		}
		cancel(true);
	}

	/**
	 * Launch the request and write the json response into the cache file
	 * 
	 * @return
	 * 
	 */
	@Override
	protected Object doInBackground(String... params) {

		this.url = params[0];
		try {
			HttpGet request = new HttpGet();
			request.setURI(new URI(url));
			request.addHeader("Accept", "*/*");
			request.addHeader("Accept-Encoding", "gzip, deflate");
			request.addHeader("Content-type",
					"application/json; application/xml; charset=UTF-8");
			request.addHeader("Accept-Language", RCConstants.LANGUAGE_FR);

			// The client is kept in a field so cancel() can shut it down from another thread.
			client = new DefaultHttpClient();

			HttpResponse response = client.execute(request);

			HttpEntity responseEntity = response.getEntity();
			StatusLine responseStatus = response.getStatusLine();
			// An error answer is not an update: the cached file is left as it is.
			if (responseStatus != null && responseStatus.getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			// Ensure that the cache directory exists :
			File extDirAbsoluteFile = Environment.getExternalStorageDirectory()
					.getAbsoluteFile();
			// The file sits on external storage under a fixed path and is overwritten on every
			// download.
			File cacheDir = new File(extDirAbsoluteFile
					+ "/dorsatix/data/com.dorsatix.android/cache/json");
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			byte[] buffer = new byte[1024];
			OutputStream os = new BufferedOutputStream(
					new FileOutputStream(cacheDir + "/etabs_update.json"));
			if (responseEntity.getContentEncoding() != null
					&& responseEntity.getContentEncoding().getValue()
							.equals("gzip")) {
				BufferedInputStream reader = null;
				try {
					InputStream ungzippedResponse = new GZIPInputStream(
							responseEntity.getContent());
					reader = new BufferedInputStream(
							ungzippedResponse, buffer.length);
					int length = 0;
					// A read of 0 ends this loop too, although streams normally return -1 at end.
					while ((length = reader.read(buffer)) > 0) {
						// write data to file
						os.write(buffer, 0, length);
					}
				} finally {
					// If GZIPInputStream fails, reader is still null here.
					if (reader != null) {
						reader.close();
					}
					os.close();
				}
				return Boolean.TRUE;

			} else {
				try {
					if (!cacheDir.exists()) {
						cacheDir.mkdirs();
					}

					int len = 0;
					InputStream is = responseEntity.getContent();
					while ((len = is.read(buffer)) != -1) {
						os.write(buffer, 0, len);
					}
					return Boolean.TRUE;
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					os.close();
				}
			}

		} catch (ClientProtocolException e) {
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
		// If the activity context have been destroyed in the mean time (eg:
		// activity start when update were not loaded)
		// simply ignore this part
		// A failed download reports -12, so that no update file is merged.
		if (parserInterface.get() != null) {
			parserInterface.get().jsonParsingEnded(result != null ? 0 : -12);
		}
	}

}
