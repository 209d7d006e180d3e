package com.ixrivia.cometd.chat.client;

import com.ixrivia.cometd.chat.client.transport.LongPollingTransport;
import com.ixrivia.cometd.chat.framework.bayeux.client.ClientSessionChannel;

/**
 * Bayeux client session of the chat. It runs on a client of the CometD library, which does the
 * handshake, the long-polling connect and the subscriptions.
 */
public class BayeuxClient {

	/**
	 * Session states, the same names as the CometD client's.
	 */
	public enum State {
		UNCONNECTED, HANDSHAKING, CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED
	}

	private final org.cometd.client.BayeuxClient mClient;

	public BayeuxClient(String url, LongPollingTransport transport) {
		this.mClient = new org.cometd.client.BayeuxClient(url, transport);
	}

	public ClientSessionChannel getChannel(String channelName) {
		return new ClientSessionChannel(mClient.getChannel(channelName));
	}

	/**
	 * Starts the handshake and returns at once; the reply reaches the "/meta/handshake"
	 * listeners.
	 */
	public void handshake() {
		mClient.handshake();
	}

	/**
	 * Waits at most waitMs until the session is in one of the given states.
	 *
	 * @return true if one was reached in time
	 */
	public boolean waitFor(long waitMs, State state, State... states) {
		org.cometd.client.BayeuxClient.State[] others = new org.cometd.client.BayeuxClient.State[states.length];
		for (int i = 0; i < states.length; i++) {
			others[i] = toCometd(states[i]);
		}
		return mClient.waitFor(waitMs, toCometd(state), others);
	}

	public boolean isConnected() {
		return mClient.isConnected();
	}

	public String getId() {
		return mClient.getId();
	}

	/**
	 * Holds back messages until endBatch, which sends them together.
	 */
	public void startBatch() {
		mClient.startBatch();
	}

	public void endBatch() {
		mClient.endBatch();
	}

	public void disconnect() {
		mClient.disconnect();
	}

	private static org.cometd.client.BayeuxClient.State toCometd(State state) {
		return org.cometd.client.BayeuxClient.State.valueOf(state.name());
	}
}
