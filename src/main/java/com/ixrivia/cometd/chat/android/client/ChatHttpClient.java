/*
 * Builds and starts a Jetty HttpClient on a daemon thread pool of at most 16 threads, and uses
 * itself as the authentication realm. The client is started in the constructor, handed out by
 * getHttpClient and stopped by stopHttpClient.
 */
package com.ixrivia.cometd.chat.android.client;

import com.ixrivia.cometd.chat.android.util.Logger;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.security.Realm;
import org.eclipse.jetty.client.security.SimpleRealmResolver;
import org.eclipse.jetty.util.thread.QueuedThreadPool;

public class ChatHttpClient implements Realm {
	public static final String CLASSTAG = "ChatHttpClient";

	private HttpClient mHttpClient;

	public ChatHttpClient() {
		super();
		initHttpClient();
	}

	/**
	 * initHttpClient
	 */
	private void initHttpClient() {
		// Jetty HttpClient initialization
		QueuedThreadPool threadPool = new QueuedThreadPool();
		threadPool.setMaxThreads(16);
		threadPool.setDaemon(true);
		threadPool.setName("ChatHttpClient");
		try {
			// A failed start is only logged, so construction goes on even if the pool is not
			// running.
			threadPool.start();
		} catch (Exception exception) {
			Logger.e(CLASSTAG, exception.getMessage(), exception);
		}

		mHttpClient = new HttpClient();

		mHttpClient.setConnectorType(0);
		// SimpleRealmResolver returns this object for every request, so getId, getPrincipal and
		// getCredentials supply the authentication values.
		mHttpClient.setRealmResolver(new SimpleRealmResolver(this));
		mHttpClient.setMaxConnectionsPerAddress(5);
		mHttpClient.setThreadPool(threadPool);
		mHttpClient.setUseDirectBuffers(false);

		try {
			// As with the pool, a failure is only logged, and the constructor can return a client
			// that is not running.
			mHttpClient.start();
		} catch (Exception exception) {
			Logger.e(CLASSTAG, exception.getMessage(), exception);
		}
	}// initHttpClient

	/**
	 * getHttpClient
	 *
	 * @return HttpClient
	 */
	public HttpClient getHttpClient() {
		return mHttpClient;
	}// getHttpClient

	/**
	 * stopHttpClient
	 *
	 * @throws Exception
	 */
	public void stopHttpClient() throws Exception {
		Logger.d(CLASSTAG + ".stopHttpClient", "Stopping HttpClient");
		mHttpClient.stop();
	}// stopHttpClient

	@Override
	public String getCredentials() {
		return "CREDENTIALS_PLACEHOLDER";
	}

	@Override
	public String getId() {
		return "ProyectoKarma";
	}

	@Override
	public String getPrincipal() {
		return "chatuser";
	}

}// ChatHttpClient
