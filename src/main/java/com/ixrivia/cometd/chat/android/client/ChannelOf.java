/*
 * Holds Bayeux channel paths as constants; HANDSHAKE is matched against incoming meta messages.
 */
package com.ixrivia.cometd.chat.android.client;

public class ChannelOf {

	public static final String HANDSHAKE = "/meta/handshake";	
	public static final String GROUP = "/service/group";

	public static final String HELLO = "/hello";
}
