/*
 * Closes the given video player screen when any view using this listener is clicked, with the
 * finish call wrapped in trace enter and exit calls so it is recorded as one click event.
 */
package com.valnerio.helpdesk;

import android.view.View;

import com.valnerio.helpdesk.mobile.ui.video.VideoPlayer;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class FinishClickListener implements View.OnClickListener {

    final VideoPlayer activity;

    public FinishClickListener(VideoPlayer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        activity.finish();
        NBSEventTraceEngine.onClickEventExit();
    }
}
