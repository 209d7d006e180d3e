package com.ixrivia.cometd.chat.android.client.message;

import java.io.Serializable;

/**
 * A message of the chat client: who sends it, the action ("join", "connection"), its data and the
 * channel it goes to. Connection broadcasts set only action and connected.
 */
public class CometdMessage<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private String client;
	public String action;
	public boolean connected;
	private T data;
	public String channel;

	public CometdMessage() {
	}

	public CometdMessage(String client, String action, T data, String channel) {
		this.client = client;
		this.action = action;
		this.data = data;
		this.channel = channel;
	}

	public T getData() {
		return data;
	}

	@Override
	public String toString() {
		return "CometdMessage [client=" + client + ", action=" + action + ", connected="
				+ connected + ", channel=" + channel + "]";
	}
}
