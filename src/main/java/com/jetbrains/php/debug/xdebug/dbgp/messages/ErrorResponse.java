/*
 * Reply for a failed command: it reads the transaction id, then the error text, and reports itself
 * as unsuccessful.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import com.intellij.openapi.util.NlsSafe;
import com.jetbrains.php.PhpBundle;

import java.io.IOException;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class ErrorResponse extends DbgpResponse {
  private String myErrorMessage;

  @Override
  public DbgpInputMessage deserialize(final Element packet) throws IOException {
    super.deserialize(packet);

    myErrorMessage = getErrorMessage(packet);
    return this;
  }

  @Override
  public boolean isSuccessResponse() {
    return false;
  }

  @NotNull
  @NlsSafe
  public String getErrorMessage() {
    // Falls back to the generic localized debug.error text when the packet held no message.
    return myErrorMessage != null ? myErrorMessage : PhpBundle.message("debug.error");
  }
}
