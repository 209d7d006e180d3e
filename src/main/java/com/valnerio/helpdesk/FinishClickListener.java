package com.valnerio.helpdesk;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click listener that closes the video activity. The finish call sits between paired trace enter
 * and exit calls.
 */
@NBSInstrumented
class FinishClickListener implements View.OnClickListener {

    final PlayVideoActivity activity;

    FinishClickListener(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        activity.finish();
        NBSEventTraceEngine.onClickEventExit();
    }
}
