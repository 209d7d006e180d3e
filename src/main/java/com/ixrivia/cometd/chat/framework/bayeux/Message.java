package com.ixrivia.cometd.chat.framework.bayeux;

/**
 * A Bayeux message as the chat client sees it. Instances wrap a message of the CometD client (see
 * ClientSessionChannel).
 */
public interface Message {

	/**
	 * @return the channel the message was sent on, e.g. "/meta/connect"
	 */
	String getChannel();

	/**
	 * @return the "successful" field of a meta reply
	 */
	boolean isSuccessful();

	/**
	 * @return the whole message as JSON text, with the payload under "data"
	 */
	String getJSON();

	/**
	 * A message still being built or received by a transport.
	 */
	interface Mutable extends Message {
	}
}
