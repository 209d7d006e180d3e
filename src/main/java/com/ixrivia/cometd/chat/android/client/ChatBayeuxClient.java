package com.ixrivia.cometd.chat.android.client;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.ixrivia.cometd.chat.android.client.message.CometdMessage;
import com.ixrivia.cometd.chat.android.client.message.ConnectionHost;
import com.ixrivia.cometd.chat.android.client.message.MessageData;
import com.ixrivia.cometd.chat.android.client.message.json.GJsonManagement;
import com.ixrivia.cometd.chat.android.util.Logger;
import com.ixrivia.cometd.chat.client.BayeuxClient;
import com.ixrivia.cometd.chat.client.transport.LongPollingTransport;
import com.ixrivia.cometd.chat.framework.bayeux.Message;
import com.ixrivia.cometd.chat.framework.bayeux.client.ClientSessionChannel;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Bound service that keeps a Bayeux connection alive on its own thread. It relays meta events and
 * channel messages as broadcasts limited to this package.
 */
public class ChatBayeuxClient extends Service implements Runnable,
		SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String CLASSTAG = "ChatBayeuxClient";

	// CONNECTION STATUS INTENT
	public static final int CONNECTED = 10;
	/**
	 * CONNECTED, DISCONNECTED and HANDSHAKE reach the status Handler as the what of an empty
	 * message.
	 */
	public static final int DISCONNECTED = 11;
	public static final int HANDSHAKE = 12;

	// INTENT EXTRAS
	public static final String CLIENT_HOST = "Host";
	public static final String PROVIDER_HOST = "providerHost";

	// NEW MESSAGE INTENT
	public static final String BAYEUX_BROADCAST_ACTION = "com.ixrivia.cometd.chat.android.client.ChatBayeuxClient";
	/**
	 * One Intent is reused for every broadcast, so extras accumulate. A connection broadcast still
	 * carries the last "message" extra, and a message broadcast still carries the last
	 * "CometdMessage".
	 */
	private Intent mBroadcast = new Intent(BAYEUX_BROADCAST_ACTION);

	private final Binder mBinder = new LocalBinder();

	private ChatHttpClient mHttpClient;

	// BayeuxClient connection status
	private final AtomicBoolean mConnected = new AtomicBoolean(false);

	// preferences
	private ChatSharedPreference mChatSharedPreference;

	// bayeux client variables
	private static BayeuxClient mBayeuxClient;
	private String mProviderHost;

	// Messages
	/**
	 * Stays null until onBind receives a host or join() is called. run() hands it to join(), which
	 * reads its channel.
	 */
	private CometdMessage<MessageData> mJoinMessage = null;
	// hosts
	private ConnectionHost mConnectionHost = null;

	// Thread control
	private volatile boolean isRuning = true;
	private boolean isJoinSuccessful = true;

	// Handlers
	private Handler mConnectionStatusHandler;

	ClientSessionChannel.MessageListener metaChanelListener = new ClientSessionChannel.MessageListener() {

		@Override
		public void onMessage(ClientSessionChannel channel, Message message) {
			Logger.d(CLASSTAG + ".metaChanelListener", "- channel: " + channel
					+ "- message: " + message);
			if (ChannelOf.HANDSHAKE.equals(message.getChannel())) {
				Logger.d(CLASSTAG + " - META_HANDSHAKE", "- channel: "
						+ channel + "- message: " + message);

				if (message.isSuccessful()) {
					sendBroadcast(mBroadcast);
					// setConnectionStatus broadcasts only when the state flips, so a repeated
					// handshake sends no extra connection broadcast.
					setConnectionStatus(mBayeuxClient.isConnected());
					notificationConnectionStatusHandler(HANDSHAKE);
				}
			} else if ("/meta/connect".equals(message.getChannel())) {
				// Only transitions are reported: a success after a failure sends CONNECTED, and a
				// failure after a success sends DISCONNECTED. Repeated replies in the same state
				// send nothing.
				if (message.isSuccessful() && !mConnected.get()) {
					/*
					 * the connection is reestablish
					 */
					Logger.d(CLASSTAG + ".metaChanelListener",
							"Reconnected!");
					notificationConnectionStatusHandler(CONNECTED);
				} else if (!message.isSuccessful() && mConnected.get()) {
					/*
					 * the connection was lost
					 */
					Logger.d(CLASSTAG + ".metaChanelListener",
							"Server disconnected");
					notificationConnectionStatusHandler(DISCONNECTED);
				}
				// Must stay after the checks above, because they compare against the previous
				// state.
				setConnectionStatus(message.isSuccessful());
			} else if ("/meta/subscribe".equals(message.getChannel())) {
				if (message.isSuccessful()) {
					isJoinSuccessful = true;
					Logger.d(CLASSTAG + ".metaChanelListener",
							"isJoinSuccessful = true");
				} else {
					isJoinSuccessful = false;
					Logger.d(CLASSTAG + ".metaChanelListener",
							"isJoinSuccessful = false");
				}
			}
		}

	}; // metaChanelListener

	/**
	 * Forwards every message on a joined channel as its raw JSON in the "message" extra.
	 */
	ClientSessionChannel.MessageListener chanelListener = new ClientSessionChannel.MessageListener() {
		@Override
		public void onMessage(ClientSessionChannel sessionChannel,
				Message message) {
			Logger.d(CLASSTAG + ".chanelListener", "- sessionChannel: "
					+ sessionChannel + "- message: " + message);

			mBroadcast.putExtra(
					"message",
					message.getJSON());
			sendBroadcast(mBroadcast);

		}
	}; // chanelListener

	/*
	 * Client Service
	 */
	public class LocalBinder extends Binder {
		/**
		 * Local binding only; callers get this service instance directly.
		 */
		public ChatBayeuxClient getService() {
			return ChatBayeuxClient.this;
		}
	}

	/**
	 * onCreate
	 */
	@Override
	public void onCreate() {
		Logger.d(CLASSTAG, "onCreate");

		super.onCreate();

		// Broadcasts are delivered only to receivers of this application
		mBroadcast.setPackage(getPackageName());

		// The constructor loads the stored host at once and registers this service as the
		// preference listener.
		mChatSharedPreference = new ChatSharedPreference(getApplication(), this);
	}// onCreate

	/**
	 * onBind
	 */
	@Override
	public IBinder onBind(Intent intent) {

		// Extras are optional; without them the host and provider host keep earlier values. Every
		// bind starts another connection-loop thread, and all of them share mConnected.
		Bundle mBundle = intent.getExtras();
		if (mBundle != null) {
			this.mConnectionHost = (ConnectionHost) intent.getExtras()
					.getSerializable(CLIENT_HOST);
			this.mProviderHost = intent.getStringExtra(PROVIDER_HOST);
		}
		if (mConnectionHost != null) {
			// A host from the intent overwrites the stored preferences, so every later connect
			// uses it.
			mJoinMessage = mConnectionHost.getJoinMessage();
			mChatSharedPreference.updatePreferences(mConnectionHost);
		}

		// Connection loop thread
		new Thread(this).start();

		return mBinder;
	}// onBind

	/**
	 * connectToBayeuxServer
	 *
	 * @throws Exception
	 */
	private void connectToBayeuxServer() throws Exception {

		// Always connects to the host held by the preferences, which onBind may have replaced.
		Logger.d(
				CLASSTAG + ".connectToBayeuxServer",
				mChatSharedPreference.getmConnectionHost().getCometdService());

		// Release the clients from the previous attempt before creating new ones
		if (mBayeuxClient != null) {
			try {
				mBayeuxClient.getChannel("/meta/*").removeListener(metaChanelListener);
				mBayeuxClient.disconnect();
			} catch (Exception exception) {
				Logger.e(CLASSTAG + ".connectToBayeuxServer", exception.getMessage(), exception);
			}
		}
		if (mHttpClient != null) {
			try {
				mHttpClient.stopHttpClient();
			} catch (Exception exception) {
				Logger.e(CLASSTAG + ".connectToBayeuxServer", exception.getMessage(), exception);
			}
		}

		// 'ChatHttpClient' creation
		mHttpClient = new ChatHttpClient();

		// mProviderHost is null when the bind intent did not carry it.
		LongPollingTransport transport = LongPollingTransport.create(null,
				mHttpClient.getHttpClient());

		// Provider host used by the transport
		transport.mProviderHost = mProviderHost;

		// BayeuxClient initialization
		mBayeuxClient = new BayeuxClient(mChatSharedPreference
				.getmConnectionHost().getCometdService(), transport);

		// Listener subscription in the Bayeux client startup
		mBayeuxClient.getChannel("/meta/*")
				.addListener(metaChanelListener);

		// The meta listener is added before the handshake so the handshake reply reaches it.
		// waitFor gives up after 10000 ms even if neither state is reached, and the status is then
		// read from isConnected().
		mBayeuxClient.handshake();

		// We wait, at most 10 seconds, to see if we are connected.
		mBayeuxClient.waitFor(10000L, BayeuxClient.State.CONNECTED,
				BayeuxClient.State.DISCONNECTED);

		// We check if the connection is all well
		Logger.d(CLASSTAG + ".connectToBayeuxServer",
				"  - bayeuxClient.isConnected(): " + mBayeuxClient.isConnected()
						+

						" - bayeuxClient.getId(): " + mBayeuxClient.getId());
		// set the current connection status
		this.setConnectionStatus(mBayeuxClient.isConnected());

	}

	/**
	 * publish
	 *
	 * @param message
	 */
	public static void publish(CometdMessage<MessageData> message) {
		// Static, so it uses the client from the last connectToBayeuxServer call and needs one to
		// have run. The second argument is a message id built from the current time in ms.
		Logger.d(CLASSTAG + ".publish", " message: " + message);

		mBayeuxClient.getChannel(message.channel).publish(
				message.getData(),
				String.valueOf(System.currentTimeMillis()));
	}// publish

	/**
	 * setConnectionStatus
	 *
	 * @param connectionStatus
	 */
	synchronized private void setConnectionStatus(boolean connectionStatus) {
		// "!a == b" means the new status differs from the stored one. Only then is a "connection"
		// message broadcast; the stored value is set either way.
		if (!mConnected.get() == connectionStatus) {
			Logger.d(CLASSTAG + ".setConnectionStatus",
					" - connectionStatus: " + connectionStatus);

			CometdMessage<MessageData> cometdMessage = new CometdMessage<MessageData>();

			cometdMessage.action = "connection";
			cometdMessage.connected = connectionStatus;

			mBroadcast.putExtra(
					"CometdMessage",
					cometdMessage);

			sendBroadcast(mBroadcast);

		}

		mConnected.set(connectionStatus);
	}// setConnectionStatus

	/**
	 * join
	 *
	 * @param cometdMessage
	 * @throws Exception
	 */
	public void join(CometdMessage<MessageData> cometdMessage)
			throws Exception {

		// The message is stored before the connection check, so the run loop retries this same
		// join after reconnecting. When disconnected it throws without sending anything. Subscribe
		// and publish are batched and go out together at endBatch.
		Logger.d(CLASSTAG + ".join", " - channel: " + cometdMessage.channel
				+ " - cometdMessage: " + cometdMessage);

		// firstly we update the last sent message
		mJoinMessage = cometdMessage;

		// We verify if we are connected
		if (!mConnected.get()) {
			isJoinSuccessful = false;
			throw new Exception("Fallo en la Exception");
		}

		// Batch
		mBayeuxClient.startBatch();

		// Listener subscription to listen to a channel as request answer.
		mBayeuxClient.getChannel(cometdMessage.channel).subscribe(
				chanelListener);

		// We publish the username / channel to give entrance to a channel
		String messageJson = GJsonManagement.getInstance().toJson(
				cometdMessage.getData(), false);
		// Published as a JSON string from GJsonManagement, whereas publish() passes getData() as
		// is.
		mBayeuxClient.getChannel(cometdMessage.channel).publish(messageJson,
				String.valueOf(System.currentTimeMillis()));

		// Batch
		mBayeuxClient.endBatch();

	}// join

	/**
	 * leaveChannel
	 *
	 * @param cometdMessage
	 * @throws Exception
	 */
	public void leaveChannel(
			CometdMessage<MessageData> cometdMessage)
					throws Exception {
		// Unsubscribe and the leave notice are batched and sent together at endBatch.
		Logger.d(CLASSTAG + ".leave", " - channel: " + cometdMessage.channel
				+ " - cometdMessage: " + cometdMessage);

		// Batch
		mBayeuxClient.startBatch();

		// Cancel subscription
		mBayeuxClient.getChannel(cometdMessage.channel).unsubscribe();

		// We publish the username / channel to leave the channel
		String messageJson = GJsonManagement.getInstance().toJson(
				cometdMessage.getData(), false);
		mBayeuxClient.getChannel(cometdMessage.channel).publish(messageJson,
				String.valueOf(System.currentTimeMillis()));

		// Endbatch
		mBayeuxClient.endBatch();
	}// leaveChannel

	/**
	 * stopBayeuxClient
	 */
	public void stopBayeuxClient() {
		Logger.d(CLASSTAG + ".stopBayeuxClient", null);

		mBayeuxClient.disconnect();
	}// stopBayeuxClient

	/**
	 * stopHttpClient
	 *
	 * @throws Exception
	 */
	public void stopHttpClient() throws Exception {
		Logger.d(CLASSTAG + ".stopHttpClient", "Stopping HttpClient");
		mHttpClient.stopHttpClient();
	}// stopHttpClient

	/**
	 * notificationConnectionStatusHandler
	 */
	private void notificationConnectionStatusHandler(int status) {

		// Status codes are dropped until a Handler has been set.
		if (mConnectionStatusHandler != null) { // just in case
			mConnectionStatusHandler.sendEmptyMessage(status);
		}
	}// notificationConnectionStatusHandler

	/**
	 * setConnectionStatusHandler
	 *
	 * @param statusHandler
	 */
	public void setConnectionStatusHandler(Handler statusHandler) {
		mConnectionStatusHandler = statusHandler;
	}// setConnectionStatusHandler

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing isRuning lets the run loop exit within about one second. Each step has its
		// own try, so a failure in one does not skip the rest.
		this.isRuning = false;
		this.isJoinSuccessful = true;
		try {
			if (mJoinMessage != null) {
				mBayeuxClient.getChannel(mJoinMessage.channel).unsubscribe();
			}
		} catch (Exception exception) {
			Logger.e(CLASSTAG + ".onDestroy", exception.getMessage(),
					exception);
		}
		try {
			stopBayeuxClient();
		} catch (Exception exception) {
			Logger.e(CLASSTAG + ".onDestroy", exception.getMessage(),
					exception);
		}
		try {
			stopHttpClient();
		} catch (Exception exception) {
			Logger.e(CLASSTAG + ".onDestroy", exception.getMessage(),
					exception);
		}
	}

	/**
	 * onSharedPreferenceChanged
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Changes are only logged. The held host is not reloaded here.
		Logger.d(CLASSTAG + ".onSharedPreferenceChanged", " - key: " + key);

	}// onSharedPreferenceChanged

	/**
	 * run
	 */
	@Override
	public void run() {
		// Reconnects and rejoins only while mConnected is false. If the connect ends disconnected,
		// join() throws and the next pass tries again. Each pass sleeps 1000 ms, and an interrupt
		// ends the loop.
		while (this.isRuning) {
			if (!mConnected.get()) {
				Logger.d(CLASSTAG + ".run",
						" -mConnected: " + mConnected.get());
				try {
					/*
					 * Connect and join. If anything fails, the mConnected
					 * check is done again on the next pass.
					 */
					connectToBayeuxServer();

					// join
					join(mJoinMessage);
				} catch (Exception exception) {
					Logger.e(ChatBayeuxClient.class.getSimpleName(),
							exception.getMessage(), exception);
				}
			}
			try {
				// wait one second before checking the connection again
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				break;
			}
		}
	}// run

}// ChatBayeuxClient
