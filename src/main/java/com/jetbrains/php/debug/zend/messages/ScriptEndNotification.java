/*
 * Incoming debugger notification with id 2002 whose body is a single int status. Deserialize reads
 * it, getStatus returns it and toString shows it under status.
 */
package com.jetbrains.php.debug.zend.messages;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

public class ScriptEndNotification extends ZendDebugDebuggerNotification {
    private int myStatus;

    @Override
    public short getMessageId() {
        return 2002;
    }

    @Override
    public ZendDebugDebuggerNotification deserialize(DataInputStream dis) throws IOException {
        // DataInputStream.readInt reads four bytes in big-endian order.
        myStatus = dis.readInt();
        return this;
    }

    public int getStatus() {
        return myStatus;
    }

    @Override
    protected void appendParameters(Map<String, String> parameters) {
        super.appendParameters(parameters);
        appendParameters(parameters, STATUS, myStatus);
    }
}
