/*
 * Fetches a JSON array over HTTP with Volley and reports the result through HttpRequestResult.
 * Success passes the parsed JSONArray; failure passes the VolleyError's toString text.
 * getJsonArray only queues the request on the application's shared queue and returns, so the
 * callback runs later.
 */
package vn.lanmerex.escope.network;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

import vn.lanmerex.Applications;

public class HttpRequest {
	private static String TAG = HttpRequest.class.getSimpleName();

	public interface HttpRequestResult {

		/**
		 * result is the JSONArray, so callers must cast it.
		 */
		public void onRequestComplete(Object result);

		public void onRequestError(String error);
	}

	public void getJsonArray(String url, final HttpRequestResult callback) {
		JsonArrayRequest req = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						Log.d(TAG, response.toString());
						callback.onRequestComplete(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onRequestError(error.toString());

					}
				});

		// add the request object to the queue to be executed
		Applications.getInstance().getRequestQueue().add(req);

	}
}
