package com.ixrivia.cometd.chat.client.transport;

import org.eclipse.jetty.client.HttpClient;

import java.util.Map;

/**
 * The long-polling transport of the CometD client, carrying the provider host of the chat
 * session.
 */
public class LongPollingTransport extends org.cometd.client.transport.LongPollingTransport {

	/**
	 * HTTP host of the provider this chat session belongs to (the "providerHost" bind extra).
	 */
	public String mProviderHost;

	public LongPollingTransport(Map<String, Object> options, HttpClient httpClient) {
		super(options, httpClient);
	}

	public static LongPollingTransport create(Map<String, Object> options, HttpClient httpClient) {
		return new LongPollingTransport(options, httpClient);
	}
}
