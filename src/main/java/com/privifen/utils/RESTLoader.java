/*
 * Loader that runs one HTTP request on a background thread with HttpURLConnection and returns the
 * body and status code in a RESTResponse. The verb and URI come from the constructor; POST and PUT
 * send the "json" string from the params bundle as the body. IOExceptions start a new attempt, up
 * to MAX_RETRIES, after which a response with code 0 is returned. The last result is cached:
 * onStartLoading delivers it again at once and reloads only when there is none or the last start
 * was at least ten minutes ago, and onReset clears it.
 */
package com.privifen.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class RESTLoader extends AsyncTaskLoader<RESTLoader.RESTResponse> {

	// Constants
	private static final String TAG = RESTLoader.class.getName();

	public static final int MAX_RETRIES = 3; // number of connection attempts
	public static final String URI = "http://www.travel-service.example/api_rest/";

	public static final String ARGS_URI = "com.privifen.utils.ARGS_URI";
	public static final String ARGS_PARAMS = "com.privifen.utils.ARGS_PARAMS";

	public static final int  HOTEL_FINDER = 1;
	public static final int  HOTEL_SEARCH_RESPONSE = 2;
	public static final int  HOTEL_INFO = 3;
	public static final int  VILLE_FINDER = 4;
	public static final int  VILLE_INFO = 5;
	public static final int  RESTO_FINDER = 6;
	public static final int  RESTO_SEARCH_RESPONSE = 7;
	public static final int  RESTO_INFO = 8;
	public static final int  HOTEL_TYPES_CHAMBRES = 9;
	public static final int  HOTEL_REQUEST = 10;
	
	public static final int ACTIVITE_SEARCH_RESPONSE = 11;
	public static final int ACTIVITE_INFO = 12;
	public static final int NEARBY_SEARCH = 13;
	public static final int GET_HOTEL_IMAGE = 14;
	

	// Private fields
	private HTTPVerb mVerb;
	private Uri mAction;
	private Bundle mParams;
	
	private RESTResponse mRestResponse;
	/**
	 * Time of the last onStartLoading call, not of the last finished load.
	 */
	private long mLastLoad;
	/**
	 * 600000 ms is ten minutes.
	 */
	private static final long STALE_DELTA = 600000; // 10 minutes

	// HTTP verbs
	public enum HTTPVerb {
		GET, POST, PUT, DELETE
	}

	/**
	 * The no-argument constructor leaves data null and code 0; it is returned when no request
	 * could be made at all.
	 */
	public static class RESTResponse {

		private String mData;
		private int mCode;

		public RESTResponse() {

		}

		public RESTResponse(String data, int code) {
			mData = data;
			mCode = code;
		}

		public String getData() {
			return mData;
		}

		public int getCode() {
			return mCode;
		}
	}

	/**
	 * This constructor leaves mAction and mVerb null, so a load ends at once with an empty
	 * RESTResponse.
	 */
	public RESTLoader(Context context) {
		super(context);
	}

	public RESTLoader(Context context, HTTPVerb verb, Uri action) {
		super(context);

		mVerb = verb;
		mAction = action;
	}

	public RESTLoader(Context context, HTTPVerb verb, Uri action, Bundle params) {
		super(context);

		mVerb = verb;
		mAction = action;
		mParams = params;
	}

	@Override
	public RESTResponse loadInBackground() {

		String responseBody = null;
		RESTResponse result = null;
		HttpURLConnection conn = null;

		// Each attempt opens a new connection; only IOExceptions bring the loop back here.
		for (int i = 0; i < MAX_RETRIES; i++) {

			// before the first attempt, no message is printed out (that's the
			// "normal" case)
			if (i != 0) {
				Log.d(TAG, "Retry n°" + i);
			}

			try {

				// A missing action returns straight away without retrying.
				if (mAction == null) {
					Log.e(TAG,
							"You did not define an action. REST call canceled.");
					return new RESTResponse();
				}
				disableConnectionReuseIfNecessary();

				URL url = new URL(mAction.toString());
				if (url != null) {
					switch (mVerb) {
					case GET:
						// GET is HttpURLConnection's default method, so no setRequestMethod call
						// is needed.
						conn = (HttpURLConnection) url.openConnection();
						conn.setRequestProperty("Accept", "application/json");
						conn.setRequestProperty("Accept-Encoding", "test");
						conn.setRequestProperty("Accept-Language", "fr");

						break;

					case POST:
						conn = (HttpURLConnection) url.openConnection();

						conn.setRequestProperty("Accept", "application/json");

						conn.setRequestProperty("Accept-Encoding", "test");
						conn.setRequestProperty("Accept-Language", "fr");

						conn.setRequestProperty("Content-type",
								"application/json");

						// setDoOutput without an explicit method makes HttpURLConnection send a
						// POST. mParams must hold a "json" string for both POST and PUT.
						conn.setDoOutput(true);
						// The fixed length is the JSON's byte count, e.g. 20 bytes gives a 20-byte
						// body with no chunking; it must be set before getOutputStream.
						conn.setFixedLengthStreamingMode(mParams
								.getString("json").getBytes().length);

						OutputStream post = new BufferedOutputStream(
								conn.getOutputStream());

						post.write(mParams.getString("json").getBytes());
						post.flush();
						post.close();

						break;

					case PUT:
						conn = (HttpURLConnection) url.openConnection();

						conn.setRequestProperty("Accept", "application/json");

						conn.setRequestProperty("Accept-Encoding", "test");
						conn.setRequestProperty("Accept-Language", "fr");

						conn.setRequestProperty("Content-type",
								"application/json");
						conn.setRequestMethod("PUT");
						conn.setDoOutput(true);
						conn.setFixedLengthStreamingMode(mParams
								.getString("json").getBytes().length);

						OutputStream put = new BufferedOutputStream(
								conn.getOutputStream());

						put.write(mParams.getString("json").getBytes());
						put.flush();
						put.close();

						break;

					case DELETE:
						conn = (HttpURLConnection) url.openConnection();
						conn.setRequestProperty("Accept", "application/json");
						conn.setRequestProperty("Accept-Encoding", "test");
						conn.setRequestProperty("Accept-Language", "fr");
						conn.setRequestMethod("DELETE");

						break;
					}
				}

				if (conn == null) {
					return new RESTResponse();
				}

				InputStream is = null;
				String encoding = null;

				try {
					// an error status (4xx, 5xx) is answered with its body, not retried
					is = (conn.getResponseCode() >= 400) ? conn.getErrorStream() : conn.getInputStream();

					// the charset is taken from the Content-Type header, after "="
					if (!TextUtils.isEmpty(conn.getHeaderField("Content-Type"))) {
						// For "application/json; charset=UTF-8" the text after the first "=" is
						// "UTF-8".
						final int charsetPos = conn.getHeaderField(
								"Content-Type").indexOf("=");
						// With no "=" in the header, encoding stays null and the platform default
						// charset is used below.
						if (charsetPos > 0) {
							encoding = conn.getHeaderField("Content-Type")
									.substring(charsetPos + 1).trim();
						}
					}

					if (is != null) {
						final byte[] buffer = new byte[1024];
						final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

						int len;

						// Copies the stream in 1024-byte chunks until read returns -1 at the end
						// of the stream.
						while ((len = is.read(buffer)) != -1) {
							byteArrayOutputStream.write(buffer, 0, len);
						}

						// An unknown charset name throws UnsupportedEncodingException, an
						// IOException, which is caught below and leads to another attempt.
						if (!TextUtils.isEmpty(encoding)) {
							responseBody = new String(
									byteArrayOutputStream.toByteArray(),
									encoding);
						} else {
							responseBody = new String(
									byteArrayOutputStream.toByteArray());
						}
					}
				} finally {
					if (is != null) {
						is.close();
					}
					// Disconnecting here and again in the outer finally releases the connection on
					// every path.
					conn.disconnect();
				}

				Log.d(TAG, "Executing request: " + verbToString(mVerb)
						+ ": " + mAction.toString());

				result = new RESTResponse(responseBody, conn.getResponseCode());
				return result;

			} catch (MalformedURLException muE) {
				// A malformed URL is logged and tried again, with the same result each time.
				Log.e(TAG, "There was a problem when sending the request.", muE);
			} catch (IOException ioE) {
				Log.e(TAG, "There was a problem when sending the request.", ioE);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		Log.e(TAG, "Max retries reached. Giving up...");
		// After all attempts fail, the log message becomes the data and the code is 0.
		result = new RESTResponse("Max retries reached. Giving up...", 0);

		return result;
	}

	@Override
	public void deliverResult(RESTResponse data) {
		// Caching before delivery is what lets onStartLoading hand the result back at once on a
		// later start.
		mRestResponse = data;
		super.deliverResult(data);
	}

	@Override
	protected void onStartLoading() {

		// The cached result goes out right away, so the caller sees old data while any refresh
		// runs.
		if (mRestResponse != null) {
			super.deliverResult(mRestResponse);
		}

		// E.g. a start 11 minutes after the previous start gives 660000 ≥ 600000 and forces a
		// reload.
		if (mRestResponse == null
				|| (System.currentTimeMillis() - mLastLoad) >= STALE_DELTA) {
			forceLoad();
		}

		// The stamp moves on every start, even without a reload: starts at 0, 9 and 15 minutes
		// reload only at 0, because each gap stays under ten minutes.
		mLastLoad = System.currentTimeMillis();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		// Stop the Loader if it is currently running.
		onStopLoading();
		// Get rid of the result and release the resources
		mRestResponse = null;
		// With no cached result and a zero timestamp, the next start always loads again.
		mLastLoad = 0L;
	}

	/**
	 * Util methods
	 */

	private static String verbToString(HTTPVerb verb) {

		String s;

		switch (verb) {

		case GET:
			s = "GET";
			break;

		case POST:
			s = "POST";
			break;

		case PUT:
			s = "PUT";
			break;

		case DELETE:
			s = "DELETE";
			break;

		default:
			s = "";
			break;
		}

		return s;
	}

	/**
	 * Sets the property only below Froyo (API 8); on later releases it does nothing.
	 */
	public static void disableConnectionReuseIfNecessary() {
		// Work around pre-Froyo bugs in HTTP connection reuse.

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {

			// A system property, so it affects every HttpURLConnection in the process, not just
			// this loader's.
			System.setProperty("http.keepAlive", "false");
		}
	}
}
