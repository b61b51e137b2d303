/*
 * Incoming debugger notification with id 2007 whose body is one error string. Deserialize reads it
 * and toString shows its first line under text; no getter returns it.
 */
package com.jetbrains.php.debug.zend.messages;

import com.jetbrains.php.debug.zend.ZendDebugUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

public class ServerErrorNotification extends ZendDebugDebuggerNotification {
    private String myErrorText;

    @Override
    public short getMessageId() {
        return 2007;
    }

    @Override
    public ZendDebugDebuggerNotification deserialize(DataInputStream dis) throws IOException {
        // The string is the whole body, so nothing is read before it.
        myErrorText = ZendDebugUtil.readString(dis);
        return this;
    }

    @Override
    protected void appendParameters(Map<String, String> parameters) {
        super.appendParameters(parameters);
        appendParameters(parameters, TEXT, myErrorText);
    }
}
