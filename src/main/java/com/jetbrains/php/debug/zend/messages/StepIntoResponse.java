/*
 * Reply with id 1011 that adds no fields beyond the base response.
 */
package com.jetbrains.php.debug.zend.messages;

public class StepIntoResponse extends ZendDebugResponse {
    @Override
    public short getMessageId() {
        return 1011;
    }
}
