/*
 * Callback contract a transport uses to report outgoing message batches, received messages,
 * connection and general failures, expiry and protocol errors.
 */
package com.ixrivia.cometd.chat.client.transport;

import com.ixrivia.cometd.chat.framework.bayeux.Message;

import java.util.List;

public interface TransportListener
{
    public void onSending(Message[] messages);

    public void onMessages(List<Message.Mutable> messages);

    public void onConnectException(Throwable x);

    public void onException(Throwable x);

    public void onExpire();

    public void onProtocolError(String info);
}
