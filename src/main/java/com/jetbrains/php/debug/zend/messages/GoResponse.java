/*
 * Reply with id 1014 that adds no fields beyond the base response.
 */
package com.jetbrains.php.debug.zend.messages;

public class GoResponse extends ZendDebugResponse {
    @Override
    public short getMessageId() {
        return 1014;
    }
}
