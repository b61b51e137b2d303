/*
 * Request with id 11 that sends only the base id fields; its reply is StepIntoResponse.
 */
package com.jetbrains.php.debug.zend.messages;

public class StepIntoRequest extends ZendDebugRequest<StepIntoResponse> {
    @Override
    public short getMessageId() {
        return 11;
    }
}
