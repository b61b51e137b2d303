/*
 * Reads the reply's success flag and, only when it is false, the error message, both through
 * inherited helpers.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages.cloud;

import com.jetbrains.php.debug.xdebug.dbgp.messages.DbgpInputMessage;
import com.jetbrains.php.debug.xdebug.dbgp.messages.DbgpResponse;

import java.io.IOException;

import org.jdom.Element;
import org.jetbrains.annotations.Nullable;

public class CloudConnectionResponse extends DbgpResponse {

  private boolean mySuccess;
  /**
   * Stays null after a successful reply, which is why getError is nullable.
   */
  private String myError;

  @Override
  public DbgpInputMessage deserialize(Element packet) throws IOException {
    mySuccess = getSuccessAttribute(packet);
    if (!mySuccess) {
      myError = getErrorMessage(packet);
    }
    return this;
  }

  public boolean isSuccessful() {
    return mySuccess;
  }

  @Nullable
  public String getError() {
    return myError;
  }
}
