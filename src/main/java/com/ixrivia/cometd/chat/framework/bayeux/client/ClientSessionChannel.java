package com.ixrivia.cometd.chat.framework.bayeux.client;

import com.ixrivia.cometd.chat.framework.bayeux.Message;

/**
 * A channel of a BayeuxClient session. It adapts a channel of the CometD client, so listeners
 * receive this channel and a wrapped Message.
 */
public class ClientSessionChannel {

	private final org.cometd.bayeux.client.ClientSessionChannel mChannel;

	public ClientSessionChannel(org.cometd.bayeux.client.ClientSessionChannel channel) {
		this.mChannel = channel;
	}

	/**
	 * Listens to every message on this channel (a wildcard such as "/meta/*" covers its
	 * children) without subscribing at the server.
	 */
	public void addListener(MessageListener listener) {
		mChannel.addListener(adapt(listener));
	}

	/**
	 * Stops a listener added by addListener.
	 */
	public void removeListener(MessageListener listener) {
		mChannel.removeListener(adapt(listener));
	}

	/**
	 * Subscribes at the server; the listener gets the messages published on this channel.
	 */
	public void subscribe(MessageListener listener) {
		mChannel.subscribe(adapt(listener));
	}

	/**
	 * Drops every subscription of this channel.
	 */
	public void unsubscribe() {
		mChannel.unsubscribe();
	}

	public void publish(Object data, String messageId) {
		mChannel.publish(data, messageId);
	}

	@Override
	public String toString() {
		return mChannel.toString();
	}

	private org.cometd.bayeux.client.ClientSessionChannel.MessageListener adapt(
			final MessageListener listener) {
		return new Adapter(listener);
	}

	/**
	 * Hands the CometD channel's messages to a listener. The CometD channel removes a listener by
	 * equals, and each call adapts anew, so two adapters of one listener are equal.
	 */
	private class Adapter implements org.cometd.bayeux.client.ClientSessionChannel.MessageListener {
		private final MessageListener mListener;

		Adapter(MessageListener listener) {
			this.mListener = listener;
		}

		@Override
		public void onMessage(org.cometd.bayeux.client.ClientSessionChannel channel,
				org.cometd.bayeux.Message message) {
			mListener.onMessage(ClientSessionChannel.this, new WrappedMessage(message));
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof Adapter && ((Adapter) other).mListener == mListener;
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(mListener);
		}
	}

	/**
	 * Receives the messages of a channel.
	 */
	public interface MessageListener {
		void onMessage(ClientSessionChannel channel, Message message);
	}

	private static class WrappedMessage implements Message {
		private final org.cometd.bayeux.Message mMessage;

		WrappedMessage(org.cometd.bayeux.Message message) {
			this.mMessage = message;
		}

		@Override
		public String getChannel() {
			return mMessage.getChannel();
		}

		@Override
		public boolean isSuccessful() {
			return mMessage.isSuccessful();
		}

		@Override
		public String getJSON() {
			return mMessage.getJSON();
		}

		@Override
		public String toString() {
			return mMessage.toString();
		}
	}
}
