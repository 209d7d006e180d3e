/*
 * Stand-in for com.networkbench.agent.impl.instrumentation.NBSFragmentSession (NetworkBench APM
 * agent, not served). Fragment session notices are accepted and dropped.
 */
package com.networkbench.agent.impl.instrumentation;

public class NBSFragmentSession {
	private static final NBSFragmentSession INSTANCE = new NBSFragmentSession();

	public static NBSFragmentSession getInstance() {
		return INSTANCE;
	}

	public void fragmentSessionStarted(String fragmentName) {
	}

	public void fragmentSessionStopped(String fragmentName, boolean visible) {
	}
}
