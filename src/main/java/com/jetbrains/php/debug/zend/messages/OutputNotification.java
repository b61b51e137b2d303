/*
 * Incoming debugger notification with id 2004 carrying one string, which deserialize reads and
 * getText returns.
 */
package com.jetbrains.php.debug.zend.messages;

import com.jetbrains.php.debug.zend.ZendDebugUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

public class OutputNotification extends ZendDebugDebuggerNotification {
    private String myText;

    @Override
    public ZendDebugDebuggerNotification deserialize(DataInputStream dis) throws IOException {
        myText = ZendDebugUtil.readString(dis);
        return this;
    }

    @Override
    public short getMessageId() {
        return 2004;
    }

    public String getText() {
        return myText;
    }

    @Override
    protected void appendParameters(Map<String, String> parameters) {
        super.appendParameters(parameters);
        // Only the first line of the text appears in toString, because the string overload of
        // appendParameters keeps just that line.
        appendParameters(parameters, TEXT, myText);
    }
}
