/*
 * Stand-in for com.networkbench.agent.impl.instrumentation.NBSTraceEngine (NetworkBench APM
 * agent, not served). Method tracing hooks; no-ops.
 */
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceEngine {

	public static void startTracing(String name) {
	}

	public static void exitMethod() {
	}
}
