/*
 * Outgoing notification with id 11001. The base class writes the message id, then this class
 * writes two ints and the file bytes. All three values are fixed at construction, so one instance
 * writes the same body every time it is serialized.
 */
package com.jetbrains.php.debug.zend.messages;

import com.jetbrains.php.debug.zend.ZendDebugUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class SendFileContentNotification extends ZendDebugIdeNotification {
    private final int myParam1;
    private final int myParam2;
    private final byte[] myFileContent;

    public SendFileContentNotification(int param1, int param2, byte[] fileContent) {
        myParam1 = param1;
        myParam2 = param2;
        myFileContent = fileContent;
    }

    @Override
    public short getMessageId() {
        return 11001;
    }

    @Override
    public void serialize(DataOutputStream dos) throws IOException {
        super.serialize(dos);
        dos.writeInt(myParam1);
        dos.writeInt(myParam2);
        // The byte array is handed over without any charset conversion here; only toString decodes
        // it as UTF-8, for display.
        ZendDebugUtil.writeStringAsBytes(dos, myFileContent);
    }

    @Override
    protected void appendParameters(Map<String, String> parameters) {
        super.appendParameters(parameters);
        appendParameters(parameters, PARAM_1, myParam1);
        appendParameters(parameters, PARAM_2, myParam2);
        appendParameters(parameters, TEXT, new String(myFileContent, StandardCharsets.UTF_8));
    }
}
