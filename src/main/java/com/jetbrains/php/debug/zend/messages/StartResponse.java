/*
 * Reply with id 1001 that adds no fields beyond the base response.
 */
package com.jetbrains.php.debug.zend.messages;

public class StartResponse extends ZendDebugResponse {
    @Override
    public short getMessageId() {
        return 1001;
    }
}
