/*
 * Reply with id 1002 that adds no fields beyond the base response.
 */
package com.jetbrains.php.debug.zend.messages;

public class StopResponse extends ZendDebugResponse {
    @Override
    public short getMessageId() {
        return 1002;
    }
}
