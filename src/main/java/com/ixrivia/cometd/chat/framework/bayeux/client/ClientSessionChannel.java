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
		return new org.cometd.bayeux.client.ClientSessionChannel.MessageListener() {
			@Override
			public void onMessage(org.cometd.bayeux.client.ClientSessionChannel channel,
					org.cometd.bayeux.Message message) {
				listener.onMessage(ClientSessionChannel.this, new WrappedMessage(message));
			}
		};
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
