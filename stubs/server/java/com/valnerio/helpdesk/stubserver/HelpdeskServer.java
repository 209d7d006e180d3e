package com.valnerio.helpdesk.stubserver;

import org.cometd.bayeux.server.BayeuxServer;
import org.cometd.bayeux.server.LocalSession;
import org.cometd.server.BayeuxServerImpl;
import org.cometd.server.CometdServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.servlets.MultiPartFilter;

/**
 * Stand-in for the helpdesk server that the app talks to (its REST API under /api, the attachment
 * store, the update host and the CometD chat host). It keeps its state in memory, seeded from
 * seed.json, and binds 127.0.0.1; stubs/hosts points the app's fixed host names at it.
 */
public class HelpdeskServer {

	private static HelpdeskServer shared;

	private final Server jetty;
	private final SelectChannelConnector connector;
	private final ServletContextHandler context;
	private final ServerState state;
	private BayeuxServerImpl bayeux;
	private LocalSession publisher;

	public HelpdeskServer(int port) {
		state = new ServerState(this);
		jetty = new Server();
		connector = new SelectChannelConnector();
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		jetty.addConnector(connector);
		context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		ServletHolder cometd = new ServletHolder(new CometdServlet());
		cometd.setInitOrder(1);
		context.addServlet(cometd, "/cometd/*");
		FilterHolder multipart = new FilterHolder(new MultiPartFilter());
		multipart.setInitParameter("deleteFiles", "true");
		context.addFilter(multipart, "/*", 0);
		context.addServlet(new ServletHolder(new ApiServlet(state)), "/");
		jetty.setHandler(context);
	}

	/** Starts a server on the given port (0 picks a free one). */
	public static HelpdeskServer start(int port) throws Exception {
		HelpdeskServer server = new HelpdeskServer(port);
		server.jetty.start();
		server.bayeux = (BayeuxServerImpl) server.context.getServletContext().getAttribute(BayeuxServer.ATTRIBUTE);
		server.publisher = server.bayeux.newLocalSession("helpdesk");
		server.publisher.handshake();
		return server;
	}

	/**
	 * The one server of this JVM, started on first use: port 80, where the app's fixed host names
	 * lead, unless the system property stub.server.port names another.
	 */
	public static synchronized HelpdeskServer shared() throws Exception {
		if (shared == null) {
			shared = start(Integer.getInteger("stub.server.port", 80));
		}
		return shared;
	}

	public int getPort() {
		return connector.getLocalPort();
	}

	public ServerState getState() {
		return state;
	}

	/** Publishes data on a CometD channel, as the server does when a ticket gets a comment. */
	public void publish(String channel, Object data) {
		bayeux.createIfAbsent(channel);
		bayeux.getChannel(channel).publish(publisher.getServerSession(), data, null);
	}

	public void stop() throws Exception {
		jetty.stop();
	}

	public static void main(String[] args) throws Exception {
		HelpdeskServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		System.out.println("helpdesk server stand-in on 127.0.0.1:" + server.getPort());
		server.jetty.join();
	}
}
