/*
 * Request with id 13 that sends only the base id fields; its reply is StepOutResponse.
 */
package com.jetbrains.php.debug.zend.messages;

public class StepOutRequest extends ZendDebugRequest<StepOutResponse> {
    @Override
    public short getMessageId() {
        return 13;
    }
}
