/*
 * Fetches a warning flag and text from the configured data server on a background thread and
 * publishes them through static fields. doInBackground checks the URL, posts a FETCH form and
 * passes the reply's "result" array to getBack and getContent. A "back" of "1" raises
 * LinphoneMiniActivity.warning unless BlackActivity.black_cks is set, which is consumed instead;
 * any other value clears it.
 */
package com.obmeNex;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WarnTask extends AsyncTask<String, Void, Void> {

	/**
	 * Last "content" read by getContent; being static, it keeps the earlier text when a later
	 * fetch is not "1" or fails.
	 */
	public static String warn;
	private JSONArray result;

	WarnTask() {

	}

	@Override
	protected Void doInBackground(String... urls) {
		HttpClient httpclient = new DefaultHttpClient();

		Uri myUri = Uri.parse(Config.DATA_URL);
		String dasHost = myUri.getHost();
		String DaScheme = myUri.getScheme();

		// A URL without scheme or host ends the task with no request sent and the warning left
		// unchanged.
		if (dasHost != null && DaScheme != null) {
			Log.i("WARN_TASK--", "YES " + LinphoneMiniActivity.web_url
					+ " Config--" + Config.DATA_URL);

		} else {
			Log.i("WARN_TASK--", "FAILED " + LinphoneMiniActivity.web_url
					+ " Config-- " + Config.DATA_URL);

			return null;

		}//END CHECK DOMAIN--

		HttpPost httppost = new HttpPost(Config.DATA_URL);

		try {

			String action = "FETCH";

			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("action", action));
			nameValuePairs.add(new BasicNameValuePair("key", ""));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute HTTP Post Request
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			String response = httpclient.execute(httppost, responseHandler);

			if (!response.equals(null)) {
				// Parsing the fetched Json String to JSON Object

				try {
					// A reply that is not a JSON object, or has no "result" array, throws
					// JSONException and leaves warning as it was.
					JSONObject j = new JSONObject(response);
					// Storing the Array of JSON String to our JSON Array
					result = j.getJSONArray("result");
					if (result != null) {

						String back = getBack(result);
						Log.i("Call Back--", "" + back);

						if ("1".equals(back)) {

							// black_cks acts once: it suppresses one "1" reply and is reset, so
							// the next "1" raises the warning.
							if (BlackActivity.black_cks) {
								LinphoneMiniActivity.warning = false;
								BlackActivity.black_cks = false;

							} else {

								LinphoneMiniActivity.warning = true;
							}

							getContent(result);
							Log.i("CONTENT--", "" + warn);

						} else {
							LinphoneMiniActivity.warning = false;

						}

					} else {
						LinphoneMiniActivity.warning = false;

						Log.i("Get--", "EMP");

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				Log.i("RESP-- ", response);
			}

		} catch (ClientProtocolException e) {
			Log.i("CEXEC-- ", e.toString());

		} catch (IOException e) {
			Log.i("IOEXEC-- ", e.toString());
		} finally {
			// Runs on success and on every caught failure, so the client's connections are always
			// released.
			httpclient.getConnectionManager().shutdown();
		}

		return null;
	}

	/**
	 * Keeps the "content" of the last element that has one; elements without it are skipped. With
	 * [{"content":"a"},{"back":"1"}] warn ends as "a".
	 */
	private void getContent(JSONArray j) {
		Log.i("Get--", "NOW");
		// Traversing through all the items in the json array
		for (int i = 0; i < j.length(); i++) {
			try {
				// Getting json object
				JSONObject json = j.getJSONObject(i);

				warn = json.getString("content");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns the "back" of the last element that has one, or null if none does. With
	 * [{"back":"0"},{"back":"1"}] the result is "1".
	 */
	private String getBack(JSONArray j) {
		String back_result = null;

		for (int i = 0; i < j.length(); i++) {
			try {
				JSONObject json = j.getJSONObject(i);
				back_result = json.getString("back");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return back_result;

	}

}
