/*
 * Incoming debugger notification with id 2009 whose body is one file name string. Deserialize
 * reads it, getFileName returns it and toString lists it under filename.
 */
package com.jetbrains.php.debug.zend.messages;

import com.jetbrains.php.debug.zend.ZendDebugUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

public class StartProcessFileNotification extends ZendDebugDebuggerNotification {
    private String myFileName;

    @Override
    public short getMessageId() {
        return 2009;
    }

    @Override
    public ZendDebugDebuggerNotification deserialize(DataInputStream dis) throws IOException {
        // The name is the whole body, so no other read comes before or after it.
        myFileName = ZendDebugUtil.readString(dis);
        return this;
    }

    public String getFileName() {
        return myFileName;
    }

    @Override
    protected void appendParameters(Map<String, String> parameters) {
        super.appendParameters(parameters);
        appendParameters(parameters, FILENAME, myFileName);
    }
}
