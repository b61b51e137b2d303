/*
 * Reads a DBGp proxy's reply to proxyinit: the success flag, an error message, and the IDE key
 * echoed back, with the first two taken by inherited helpers.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import java.io.IOException;

import org.jdom.Element;
import org.jetbrains.annotations.Nullable;

public class ProxyInitResponse extends DbgpInputMessage {
  private boolean mySuccess;
  private String myErrorMessage;
  private String myIdeKey;

  @Override
  public DbgpInputMessage deserialize(final Element packet) throws IOException {
    mySuccess = getSuccessAttribute(packet);
    myErrorMessage = getErrorMessage(packet, true);
    // This reads the same idekey attribute as InitNotification but keeps null when it is absent,
    // whereas the init packet turns a missing key into "".
    myIdeKey = packet.getAttributeValue(InitNotification.IDE_KEY_ATTR);
    return this;
  }

  public boolean isSuccess() {
    return mySuccess;
  }

  @Nullable
  public String getErrorMessage() {
    return myErrorMessage;
  }

  @Nullable
  public String getIdeKey() {
    return myIdeKey;
  }
}
