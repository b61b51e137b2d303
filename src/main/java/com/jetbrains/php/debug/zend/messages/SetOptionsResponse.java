/*
 * Deprecated reply type with id 1004 that adds no fields of its own.
 */
package com.jetbrains.php.debug.zend.messages;

@Deprecated
public class SetOptionsResponse extends ZendDebugResponse {
    @Override
    public short getMessageId() {
        return 1004;
    }
}
