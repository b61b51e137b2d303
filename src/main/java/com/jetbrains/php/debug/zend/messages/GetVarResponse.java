/*
 * Reads the debugger's reply that carries a variable's content. The base class reads its part of
 * the stream first, then one string is read. That string is returned by getVariableContent and
 * shown under var_content in toString.
 */
package com.jetbrains.php.debug.zend.messages;

import com.jetbrains.php.debug.zend.ZendDebugUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

public class GetVarResponse extends ZendDebugResponse {
    private String myVariableContent;

    @Override
    public short getMessageId() {
        return 1032;
    }

    @Override
    public ZendDebugResponse deserialize(DataInputStream dis) throws IOException {
        super.deserialize(dis);
        // This must run after super.deserialize, because the content follows the base fields in
        // the stream.
        myVariableContent = ZendDebugUtil.readString(dis);
        return this;
    }

    @Override
    protected void appendParameters(Map<String, String> parameters) {
        super.appendParameters(parameters);
        appendParameters(parameters, VARIABLE_CONTENT, myVariableContent);
    }

    public String getVariableContent() {
        return myVariableContent;
    }
}
