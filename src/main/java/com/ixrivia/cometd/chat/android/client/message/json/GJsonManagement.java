package com.ixrivia.cometd.chat.android.client.message.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Gson access of the chat client, one shared instance.
 */
public class GJsonManagement {

	private static final GJsonManagement INSTANCE = new GJsonManagement();

	private final Gson mGson = new Gson();

	private final Gson mGsonWithNulls = new GsonBuilder().serializeNulls().create();

	private GJsonManagement() {
	}

	public static GJsonManagement getInstance() {
		return INSTANCE;
	}

	/**
	 * toJson
	 *
	 * @param object
	 * @param serializeNulls
	 *            true writes null fields as null, false leaves them out
	 * @return the JSON text
	 */
	public String toJson(Object object, boolean serializeNulls) {
		return serializeNulls ? mGsonWithNulls.toJson(object) : mGson.toJson(object);
	}
}
