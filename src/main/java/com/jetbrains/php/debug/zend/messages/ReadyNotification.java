/*
 * Incoming debugger notification with id 2003 giving a file name and a line number. Deserialize
 * reads both, and they are exposed through getters and toString.
 */
package com.jetbrains.php.debug.zend.messages;

import com.jetbrains.php.debug.zend.ZendDebugUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

public class ReadyNotification extends ZendDebugDebuggerNotification {
    private String myFilename;
    private int myLineNumber;

    @Override
    public ZendDebugDebuggerNotification deserialize(DataInputStream dis) throws IOException {
        myFilename = ZendDebugUtil.readString(dis);
        myLineNumber = dis.readInt();
        // A third int follows the line number. It is read and discarded so the stream is left
        // positioned past this message's body.
        dis.readInt();
        return this;
    }

    @Override
    public short getMessageId() {
        return 2003;
    }

    public int getLineNumber() {
        return myLineNumber;
    }

    public String getFilename() {
        return myFilename;
    }

    @Override
    protected void appendParameters(Map<String, String> parameters) {
        super.appendParameters(parameters);
        appendParameters(parameters, FILENAME, myFilename);
        appendParameters(parameters, LINENUMBER, myLineNumber);
    }
}
