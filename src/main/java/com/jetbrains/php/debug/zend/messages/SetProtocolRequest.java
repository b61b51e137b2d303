/*
 * Outgoing request with id 10000 that carries a protocol number and expects a SetProtocolResponse.
 */
package com.jetbrains.php.debug.zend.messages;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

public class SetProtocolRequest extends ZendDebugRequest<SetProtocolResponse> {
    private final int myProtocol;

    public SetProtocolRequest(int protocol) {
        myProtocol = protocol;
    }

    @Override
    public short getMessageId() {
        return 10000;
    }

    @Override
    public void serialize(DataOutputStream dos) throws IOException {
        // The base class writes the message id and request id first; the protocol int must follow
        // them.
        super.serialize(dos);
        dos.writeInt(myProtocol);
    }

    @Override
    protected void appendParameters(Map<String, String> parameters) {
        super.appendParameters(parameters);
        // Shown under protocol_id in toString.
        appendParameters(parameters, PROTOCOL_ID, myProtocol);
    }
}
