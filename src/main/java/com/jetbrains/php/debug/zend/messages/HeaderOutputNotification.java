/*
 * Incoming debugger notification with id 2008 whose body is a single string. It is read by
 * deserialize and returned by getText, and toString shows only its first line, quoted, under text.
 */
package com.jetbrains.php.debug.zend.messages;

import com.jetbrains.php.debug.zend.ZendDebugUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class HeaderOutputNotification extends ZendDebugDebuggerNotification {
    private String myText;

    @Override
    public ZendDebugDebuggerNotification deserialize(DataInputStream dis) throws IOException {
        // No base-class read comes first here: the string is the whole body this method reads.
        myText = ZendDebugUtil.readString(dis);
        return this;
    }

    @Override
    public short getMessageId() {
        return 2008;
    }

    @Override
    protected void appendParameters(Map<String, String> parameters) {
        super.appendParameters(parameters);
        appendParameters(parameters, TEXT, myText);
    }

    public @NotNull String getText() {
        return myText;
    }
}
