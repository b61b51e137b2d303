/*
 * Base for messages sent to the debugger; each concrete subclass writes its own bytes in
 * serialize. Both request and notification bases write the message id first.
 */
package com.jetbrains.php.debug.zend.messages;

import com.jetbrains.php.debug.connection.OutputMessage;

import java.io.DataOutputStream;
import java.io.IOException;

public abstract class ZendDebugOutputMessage extends ZendDebugMessage implements OutputMessage {
    public abstract void serialize(DataOutputStream dos) throws IOException;
}
