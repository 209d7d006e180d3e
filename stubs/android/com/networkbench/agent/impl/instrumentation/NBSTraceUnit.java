/*
 * Stand-in for com.networkbench.agent.impl.instrumentation.NBSTraceUnit (NetworkBench APM agent,
 * not served). Only used as the type of the instrumented classes' _nbs_trace field.
 */
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceUnit {
}
