/*
 * Request with id 2 that sends only the base id fields; its reply is StopResponse.
 */
package com.jetbrains.php.debug.zend.messages;

public class StopRequest extends ZendDebugRequest<StopResponse> {
    @Override
    public short getMessageId() {
        return 2;
    }
}
