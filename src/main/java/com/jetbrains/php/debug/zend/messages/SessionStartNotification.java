/*
 * Incoming debugger notification with id 2005 that opens a session. Deserialize reads a protocol
 * id, then the file name, URI, query and mode strings, in that order, and the getters return them.
 * Only the query is URL-decoded when it is read, so getQuery and toString show decoded text; for
 * example, a%20b becomes "a b".
 */
package com.jetbrains.php.debug.zend.messages;

import com.intellij.util.io.URLUtil;
import com.jetbrains.php.debug.zend.ZendDebugUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class SessionStartNotification extends ZendDebugDebuggerNotification {
    private int myProtocolId;
    /**
     * These not-null fields stay unset until deserialize runs, so read them only after it.
     */
    private @NotNull
    String myFilename;
    private @NotNull
    String myUri;
    private @NotNull
    String myQuery;
    private @NotNull
    String myMode;

    @Override
    public short getMessageId() {
        return 2005;
    }

    @Override
    public ZendDebugDebuggerNotification deserialize(DataInputStream dis) throws IOException {
        myProtocolId = dis.readInt();
        myFilename = ZendDebugUtil.readString(dis);
        myUri = ZendDebugUtil.readString(dis);
        // The query is decoded before it is stored, so the raw encoded form is not kept.
        myQuery = URLUtil.decode(ZendDebugUtil.readString(dis));
        myMode = ZendDebugUtil.readString(dis);
        return this;
    }

    public int getProtocolId() {
        return myProtocolId;
    }

    public @NotNull
    String getFilename() {
        return myFilename;
    }

    public @NotNull
    String getUri() {
        return myUri;
    }

    public @NotNull
    String getQuery() {
        return myQuery;
    }

    public @NotNull
    String getMode() {
        return myMode;
    }

    @Override
    protected void appendParameters(Map<String, String> parameters) {
        super.appendParameters(parameters);
        appendParameters(parameters, PROTOCOL_ID, myProtocolId);
        appendParameters(parameters, FILENAME, myFilename);
        appendParameters(parameters, URI, myUri);
        appendParameters(parameters, QUERY, myQuery);
        appendParameters(parameters, MODE, myMode);
    }
}
