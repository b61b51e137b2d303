/*
 * Deprecated reply type with id 1003 that adds no fields of its own.
 */
package com.jetbrains.php.debug.zend.messages;

@Deprecated
public class SessionCloseResponse extends ZendDebugResponse {
    @Override
    public short getMessageId() {
        return 1003;
    }
}
