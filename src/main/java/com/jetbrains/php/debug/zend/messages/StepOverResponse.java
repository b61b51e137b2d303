/*
 * Reply with id 1012 that adds no fields beyond the base response.
 */
package com.jetbrains.php.debug.zend.messages;

public class StepOverResponse extends ZendDebugResponse {
    @Override
    public short getMessageId() {
        return 1012;
    }
}
