/*
 * Stand-in for com.networkbench.agent.impl.background.NBSApplicationStateMonitor (NetworkBench
 * APM agent, not served). Activity start/stop notices are accepted and dropped.
 */
package com.networkbench.agent.impl.background;

public class NBSApplicationStateMonitor {
	private static final NBSApplicationStateMonitor INSTANCE = new NBSApplicationStateMonitor();

	public static NBSApplicationStateMonitor getInstance() {
		return INSTANCE;
	}

	public void activityStarted(String activityName) {
	}

	public void activityStopped(String activityName) {
	}
}
