/*
 * Stand-in for com.networkbench.agent.impl.NBSAppAgent (NetworkBench APM agent, not served).
 * The agent is configured and started, but nothing is collected or sent.
 */
package com.networkbench.agent.impl;

import android.content.Context;

public class NBSAppAgent {

	private NBSAppAgent() {
	}

	public static NBSAppAgent setLicenseKey(String licenseKey) {
		return new NBSAppAgent();
	}

	public NBSAppAgent withLocationServiceEnabled(boolean enabled) {
		return this;
	}

	public void start(Context context) {
	}
}
