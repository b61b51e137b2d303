/*
 * Base for messages read from the debugger. It narrows the return type of deserialize to this
 * class, and each subclass returns itself.
 */
package com.jetbrains.php.debug.zend.messages;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class ZendDebugDebuggerNotification extends ZendDebugInputMessage {
    @Override
    public abstract ZendDebugDebuggerNotification deserialize(DataInputStream dis) throws IOException;
}
