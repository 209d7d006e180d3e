/*
 * Runs a 60-second countdown on the IntentService worker thread and broadcasts the seconds left
 * under ACTION_RESULT. startCountDown starts the service with the private ACTION, and
 * onHandleIntent ignores any other intent. A static flag, set in onCreate and cleared in
 * onDestroy, lets callers ask isRunning before starting another countdown.
 */
package com.valnerio.helpdesk.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class VerfCodeCountDownService extends IntentService {

    private static final String ACTION = "com.valnerio.eweihelpdesk.service.RegisterActivity.COUNTDOWN";

    public static final String ACTION_RESULT = "com.valnerio.eweihelpdesk.service.RegisterActivity.RESULT";

    /**
     * Static, so it is shared by every instance; it is true from onCreate until onDestroy, which
     * covers the whole countdown.
     */
    private static boolean mIsRunning = false;

    public VerfCodeCountDownService() {
        super("VerfCodeCountDownService");
    }

    public static void startCountDown(Context context) {
        Intent intent = new Intent(context, VerfCodeCountDownService.class);
        intent.setAction(ACTION);
        context.startService(intent);
    }

    public static boolean isRunning() {
        return mIsRunning;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mIsRunning = true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION.equals(intent.getAction())) {
            return;
        }
        handleCountDown();
    }

    private void handleCountDown() {
        int i = 60;
        try {
            Intent countdownIntent = new Intent(ACTION_RESULT);
            // Each pass sleeps one second and then broadcasts the decremented value, so starting
            // from 60 receivers get 59 after one second and 0 after sixty seconds; the same intent
            // is reused, and each putExtra overwrites "countdown".
            while (i > 0) {
                Thread.sleep(1000);
                countdownIntent.putExtra("countdown", --i);
                sendBroadcast(countdownIntent);
            }
            // Broadcasts 0 once more after the loop, so a completed countdown sends 0 twice in a
            // row.
            countdownIntent.putExtra("countdown", 0);
            sendBroadcast(countdownIntent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsRunning = false;
    }
}
