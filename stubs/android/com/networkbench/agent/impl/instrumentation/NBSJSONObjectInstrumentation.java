/*
 * Stand-in for com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation
 * (NetworkBench APM agent, not served): the traced wrapper around new JSONObject(String).
 */
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class NBSJSONObjectInstrumentation {

	public static JSONObject init(String json) throws JSONException {
		return new JSONObject(json);
	}
}
