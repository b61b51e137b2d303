/*
 * Base for outgoing notifications. Serialize writes only the two-byte message id, and subclasses
 * write their body after calling it.
 */
package com.jetbrains.php.debug.zend.messages;

import java.io.DataOutputStream;
import java.io.IOException;

public abstract class ZendDebugIdeNotification extends ZendDebugOutputMessage {
    @Override
    public void serialize(DataOutputStream dos) throws IOException {
        dos.writeShort(getMessageId());
    }
}
