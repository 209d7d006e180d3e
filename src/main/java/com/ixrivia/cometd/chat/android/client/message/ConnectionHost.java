/*
 * Holds the settings for reaching a CometD chat server: host, port, URI path, user credentials,
 * public channel name and an optional join message. It builds the WebSocket address from the host,
 * port and path, and can be serialized as one object.
 */
package com.ixrivia.cometd.chat.android.client.message;

import java.io.Serializable;

public class ConnectionHost implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -3315688086099394013L;
	private String host;
	private String port;
	private String cometdUri;
	private String userName;
	private String password;
	private String publicChannel;
	
	private CometdMessage<MessageData> joinMessage;
	
	public ConnectionHost(){}
	
	/**
	 * Leaves the credentials, public channel and join message null until their setters are called.
	 */
	public ConnectionHost(String host, String port, String cometdUri){
		this.host= host;
		this.port= port;
		this.cometdUri= cometdUri;
	}

	public ConnectionHost(String host, String port, String cometdUri,String userName, String password,String publicChannel ){
		this.host= host;
		this.port= port;
		this.cometdUri= cometdUri;
		this.userName= userName;
		this.password= password;
		this.publicChannel= publicChannel;
	}
	
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public String getCometdUri() {
		return cometdUri;
	}
	public void setCometdUri(String cometdUri) {
		this.cometdUri = cometdUri;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPublicChannel() {
		return publicChannel;
	}
	public void setPublicChannel(String publicChannel) {
		this.publicChannel = publicChannel;
	}
	
	/**
	 * @return the joinMessage
	 */
	public CometdMessage<MessageData> getJoinMessage() {
		return joinMessage;
	}

	/**
	 * @param joinMessage the joinMessage to set
	 */
	public void setJoinMessage(CometdMessage<MessageData> joinMessage) {
		this.joinMessage = joinMessage;
	}

	public String getCometdService() {
		return "ws://" + host + ":" + port + "/" + cometdUri;
	}
	

}
