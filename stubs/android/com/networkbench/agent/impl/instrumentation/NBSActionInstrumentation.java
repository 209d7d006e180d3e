/*
 * Stand-in for com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation (NetworkBench
 * APM agent, not served). Click tracing hooks; no-ops.
 */
package com.networkbench.agent.impl.instrumentation;

import android.view.View;

public class NBSActionInstrumentation {

	public static void onClickEventEnter(View view, Object listener) {
	}

	public static void onClickEventExit() {
	}

	public static void onItemClickEnter(View view, int position, Object listener) {
	}

	public static void onItemClickExit() {
	}
}
