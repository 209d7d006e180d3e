/*
 * Stand-in for com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation (NetworkBench
 * APM agent, not served). Activity lifecycle tracing hooks; no-ops.
 */
package com.networkbench.agent.impl.instrumentation;

public class NBSAppInstrumentation {

	public static void activityRestartBeginIns(String activityName) {
	}

	public static void activityRestartEndIns() {
	}

	public static void activityResumeBeginIns(String activityName) {
	}

	public static void onPostCreateEvent(String activityName) {
	}

	public static void onPostResumeEvent(String activityName) {
	}
}
