/*
 * Turns a stored response string into a parsed JSON value, or else the trimmed raw text.
 * getParseJsonData logs and returns null when the string is null, and otherwise hands it to
 * parseResponse.
 */
package com.ixrivia.network.core.http.response.data.analysis;

import android.util.Log;

import com.google.common.base.Optional;

import org.json.JSONException;
import org.json.JSONTokener;

public class BaseJsonHttpResponseHandler {
	private static final String LOG_TAG = "BaseJsonHttpResponseHandler";

	private String mResponseString;

	public BaseJsonHttpResponseHandler(String responseString) {
		this.mResponseString = responseString;
	}

	public Object getParseJsonData() throws JSONException {
		Object responseJSON = null;
		Optional<String> responseString = Optional.fromNullable(mResponseString);
		if (!responseString.isPresent()) {
			Log.e(LOG_TAG, "response data is empty!");
		} else {
			responseJSON = parseResponse(mResponseString);
		}
		return responseJSON;
	}

	protected Object parseResponse(String responseBody) throws JSONException {
		Object result = null;
		responseBody = responseBody.trim();
		// Only text opening with a brace or bracket is parsed, so " [1,2] " becomes a JSONArray,
		// while "ok" is returned as the String "ok".
		if (responseBody.startsWith("{") || responseBody.startsWith("[")) {
			// Malformed JSON here throws JSONException out to the caller; it does not fall back to
			// the raw text.
			result = new JSONTokener(responseBody).nextValue();
		}
		// Fall back to the raw trimmed text when it is not a JSON object or array
		if (!Optional.fromNullable(result).isPresent())
			result = responseBody;
		return result;
	}

}
