/*
 * Request with id 1 that sends only the base id fields; its reply is StartResponse.
 */
package com.jetbrains.php.debug.zend.messages;

public class StartRequest extends ZendDebugRequest<StartResponse> {
    @Override
    public short getMessageId() {
        return 1;
    }
}
