/*
 * Outgoing notification with id 3; serializing it writes only that id.
 */
package com.jetbrains.php.debug.zend.messages;

public class SessionCloseNotification extends ZendDebugIdeNotification {
    @Override
    public short getMessageId() {
        return 3;
    }
}
