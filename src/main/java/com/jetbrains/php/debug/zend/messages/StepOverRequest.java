/*
 * Request with id 12 that sends only the base id fields; its reply is StepOverResponse.
 */
package com.jetbrains.php.debug.zend.messages;

public class StepOverRequest extends ZendDebugRequest<StepOverResponse> {
    @Override
    public short getMessageId() {
        return 12;
    }
}
