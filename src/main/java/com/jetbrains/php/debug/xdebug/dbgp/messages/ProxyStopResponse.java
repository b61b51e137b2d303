/*
 * Reads a DBGp proxy's reply to proxystop: a success flag and an error message, both taken from
 * the packet by inherited helpers. Unlike the proxyinit reply, it keeps no IDE key.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import java.io.IOException;

import org.jdom.Element;
import org.jetbrains.annotations.Nullable;

public class ProxyStopResponse extends DbgpInputMessage {
  private boolean mySuccess;
  private String myErrorMessage;

  @Override
  public DbgpInputMessage deserialize(final Element packet) throws IOException {
    mySuccess = getSuccessAttribute(packet);
    myErrorMessage = getErrorMessage(packet, true);
    return this;
  }

  public boolean isSuccess() {
    return mySuccess;
  }

  @Nullable
  public String getErrorMessage() {
    return myErrorMessage;
  }
}
