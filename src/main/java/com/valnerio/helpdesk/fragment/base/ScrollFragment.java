/*
 * Base fragment whose subclasses report vertical scrollability, with NBS tracing added to its
 * lifecycle. Tracing starts in onCreate, a session opens in onStart, and it closes in onPause with
 * the fragment's current visibility.
 */
package com.valnerio.helpdesk.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public abstract class ScrollFragment extends Fragment{

    /**
     * Subclasses answer for their own scrolling content. Direction follows
     * View.canScrollVertically: negative checks upward, positive checks downward.
     */
    public abstract boolean canScrollVertically(int direction);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NBSTraceEngine.startTracing(getClass().getName());
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionStopped(getClass().getName(), isVisible());
        super.onPause();
    }
}
