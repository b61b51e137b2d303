/*
 * Incoming debugger notification with id 2006 describing an error. Deserialize reads, in a fixed
 * order, an int type, a file name, an int line number and a message text, and the getters return
 * them unchanged. toString lists them as type, filename, linenumber and text after message_id.
 */
package com.jetbrains.php.debug.zend.messages;

import com.jetbrains.php.debug.zend.ZendDebugUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

public class PhpErrorNotification extends ZendDebugDebuggerNotification {
    private int myErrorType;
    private String myFilename;
    private int myLineNumber;
    private String myText;

    @Override
    public short getMessageId() {
        return 2006;
    }

    @Override
    public ZendDebugDebuggerNotification deserialize(DataInputStream dis) throws IOException {
        // The reads must follow the stream's field order; swapping any two would misplace every
        // value after them.
        myErrorType = dis.readInt();
        myFilename = ZendDebugUtil.readString(dis);
        myLineNumber = dis.readInt();
        myText = ZendDebugUtil.readString(dis);
        return this;
    }

    public int getErrorType() {
        return myErrorType;
    }

    public String getFilename() {
        return myFilename;
    }

    public int getLineNumber() {
        return myLineNumber;
    }

    public String getText() {
        return myText;
    }

    @Override
    protected void appendParameters(Map<String, String> parameters) {
        super.appendParameters(parameters);
        appendParameters(parameters, TYPE, myErrorType);
        appendParameters(parameters, FILENAME, myFilename);
        appendParameters(parameters, LINENUMBER, myLineNumber);
        appendParameters(parameters, TEXT, myText);
    }
}
