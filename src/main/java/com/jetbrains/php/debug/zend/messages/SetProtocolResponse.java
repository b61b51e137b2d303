/*
 * Reply to SetProtocolRequest with id 11000 that adds no fields of its own.
 */
package com.jetbrains.php.debug.zend.messages;

public class SetProtocolResponse extends ZendDebugResponse {
    @Override
    public short getMessageId() {
        return 11000;
    }
}
