/*
 * Reply with id 1013 that adds no fields beyond the base response.
 */
package com.jetbrains.php.debug.zend.messages;

public class StepOutResponse extends ZendDebugResponse {
    @Override
    public short getMessageId() {
        return 1013;
    }
}
