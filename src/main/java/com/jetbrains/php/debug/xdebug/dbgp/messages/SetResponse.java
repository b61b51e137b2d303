/*
 * Parses the reply to a set command: after the common response fields, it keeps only the success
 * attribute, read by an inherited helper.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import java.io.IOException;

import org.jdom.Element;

public class SetResponse extends DbgpResponse {
  private boolean mySuccess;

  @Override
  public DbgpInputMessage deserialize(Element packet) throws IOException {
    super.deserialize(packet);
    mySuccess = getSuccessAttribute(packet);

    return this;
  }

  public boolean isSuccess() {
    return mySuccess;
  }
}
