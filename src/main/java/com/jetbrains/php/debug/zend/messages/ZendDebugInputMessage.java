/*
 * Base for incoming messages. A concrete subclass fills its own fields from the stream in
 * deserialize and returns the filled message.
 */
package com.jetbrains.php.debug.zend.messages;

import com.jetbrains.php.debug.connection.InputMessage;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class ZendDebugInputMessage extends ZendDebugMessage implements InputMessage {
    public abstract ZendDebugInputMessage deserialize(DataInputStream dis) throws IOException;
}
