package com.ixrivia.cometd.chat.android.client.message;

import java.io.Serializable;

/**
 * Payload of a join or leave message: the presence status ("online", "offline") and the user it
 * belongs to. It is published as JSON on the joined channel.
 */
public class MessageData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String status;
	private String userId;

	public MessageData(String status, String userId) {
		this.status = status;
		this.userId = userId;
	}
}
