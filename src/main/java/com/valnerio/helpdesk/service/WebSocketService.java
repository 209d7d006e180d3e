/*
 * Keeps a push subscription alive behind a bound service. onBind builds the server address from
 * the intent extras and starts a background thread, which handshakes, waits for a connection and
 * subscribes to the named channel. Each incoming message is posted to the Handler registered
 * through setHandler, with the registered what code. The destroyed flag and the object lock
 * coordinate the connecting thread with onDestroy: a connect that starts after destruction creates
 * no clients, and shutdown cannot run in the middle of client creation.
 */
package com.valnerio.helpdesk.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.ixrivia.cometd.chat.android.client.ChatHttpClient;
import com.ixrivia.cometd.chat.client.BayeuxClient;
import com.ixrivia.cometd.chat.client.transport.LongPollingTransport;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.utility.LogUtils;

/**
 * A bound service that follows one CometD channel of the company host (extras channel, pushURL,
 * pushPort) with the app's chat client and hands each message to the handler set by the binder,
 * as a one-element JSON list.
 */
public class WebSocketService extends Service {
    private static final String TAG = "WebSocketService";

    private final LocalBinder mBinder = new LocalBinder();
    /**
     * Set through the binder after binding; messages that arrive before setHandler is called, or
     * after onDestroy clears it, are dropped.
     */
    private Handler mHandler;
    private int mWhat;
    private ChatHttpClient mHttpClient;
    private BayeuxClient mBayeuxClient;
    /**
     * Written by onDestroy under the object lock; connect reads it under the same lock before it
     * creates any client.
     */
    private boolean mDestroyed;

    public class LocalBinder extends Binder {
        public WebSocketService getService() {
            return WebSocketService.this;
        }
    }

    public void setHandler(Handler handler, int what) {
        this.mHandler = handler;
        this.mWhat = what;
    }

    @Override
    public IBinder onBind(Intent intent) {
        final String channel = intent.getStringExtra("channel");
        // Only the host of pushURL is kept; its scheme, port and path are replaced by plain http,
        // pushPort and the configured CometD path.
        final String url = "http://" + Uri.parse(intent.getStringExtra("pushURL")).getHost() + ":"
                + intent.getStringExtra("pushPort") + "/" + getString(R.string.pref_cometd_uri_default);
        // Connecting blocks, so it runs off the main thread and onBind returns the binder at once.
        new Thread(() -> connect(url, channel)).start();
        return mBinder;
    }

    private void connect(String url, String channel) {
        try {
            synchronized (this) {
                if (mDestroyed) {
                    return;
                }
                mHttpClient = new ChatHttpClient();
                mBayeuxClient = new BayeuxClient(url, LongPollingTransport.create(null, mHttpClient.getHttpClient()));
                mBayeuxClient.handshake();
            }
            // Waits up to 10 seconds for the client to reach either state before subscribing.
            mBayeuxClient.waitFor(10000L, BayeuxClient.State.CONNECTED, BayeuxClient.State.DISCONNECTED);
            mBayeuxClient.getChannel(channel).subscribe((ch, message) -> {
                // Read into a local so that onDestroy clearing the field between the null check
                // and the send cannot null it here.
                Handler handler = mHandler;
                if (handler != null) {
                    handler.obtainMessage(mWhat, "[" + message.getJSON() + "]").sendToTarget();
                }
            });
        } catch (Exception e) {
            // Any failure while connecting or subscribing is only logged; the service stays bound
            // without a subscription.
            LogUtils.e(TAG, e.toString());
        }
    }

    @Override
    public void onDestroy() {
        // Cleared before taking the lock, so subscription callbacks stop forwarding even while
        // onDestroy waits for a running connect.
        mHandler = null;
        synchronized (this) {
            mDestroyed = true;
            try {
                if (mBayeuxClient != null) {
                    mBayeuxClient.disconnect();
                }
                if (mHttpClient != null) {
                    mHttpClient.stopHttpClient();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.toString());
            }
        }
        super.onDestroy();
    }
}
