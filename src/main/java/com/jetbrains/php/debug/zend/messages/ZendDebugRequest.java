/*
 * Base for requests that expect a reply of type R. Serialize writes the two-byte message id
 * followed by a four-byte request id, which the caller sets through setRequestId before sending.
 * The timeout and its callback are only stored here, for whoever sends the request.
 */
package com.jetbrains.php.debug.zend.messages;

import com.jetbrains.php.debug.connection.Request;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class ZendDebugRequest<R extends ZendDebugResponse> extends ZendDebugOutputMessage implements Request<R> {
    protected int myRequestId;
    /**
     * Stays -1, with no callback, until setTimeout is called.
     */
    private int myTimeout = -1;
    private Runnable myOnTimeout;

    @Override
    public final int getRequestId() {
        return myRequestId;
    }

    @Override
    public final void setRequestId(int id) {
        myRequestId = id;
    }

    @Override
    public void serialize(DataOutputStream dos) throws IOException {
        dos.writeShort(getMessageId());
        dos.writeInt(getRequestId());
    }

    @Override
    public int getTimeout() {
        return myTimeout;
    }

    @Override
    public Runnable getOnTimeout() {
        return myOnTimeout;
    }

    @Override
    public void setTimeout(int milliseconds, @NotNull Runnable onTimeout) {
        myTimeout = milliseconds;
        myOnTimeout = onTimeout;
    }

    @Override
    protected void appendParameters(Map<String, String> parameters) {
        appendParameters(parameters, MESSAGE_ID, getMessageId());
        appendParameters(parameters, REQUEST_ID, getRequestId());
    }
}
