/*
 * Request with id 14 that sends only the base id fields; its reply is GoResponse.
 */
package com.jetbrains.php.debug.zend.messages;

public class GoRequest extends ZendDebugRequest<GoResponse> {
    @Override
    public short getMessageId() {
        return 14;
    }
}
