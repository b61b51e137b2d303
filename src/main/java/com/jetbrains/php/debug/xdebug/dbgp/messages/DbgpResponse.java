/*
 * Base for parsed debugger replies: deserialize reads the transaction_id attribute of the reply
 * element into the request id that pairs the reply with its request, and subclasses call it first,
 * before reading their own content.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.debug.connection.Response;

import java.io.IOException;

import org.jdom.Element;

public abstract class DbgpResponse extends DbgpInputMessage implements Response {
  private static final Logger LOG = Logger.getInstance(DbgpResponse.class);
  private int myRequestId;

  @Override
  public final int getRequestId() {
    return myRequestId;
  }

  @Override
  public DbgpInputMessage deserialize(final Element packet) throws IOException {
    if (LOG.isDebugEnabled()) {
    }
    final String idValue = packet.getAttributeValue("transaction_id");
    // A missing or empty attribute here, and a non-numeric one such as "abc" below, both fail the
    // whole reply with IOException.
    if (StringUtil.isEmpty(idValue)) {
      throw new IOException("");
    }
    try {
      myRequestId = Integer.parseInt(idValue);
      return this;
    }
    catch (final NumberFormatException e) {
      throw new IOException("");
    }
  }

  @Override
  public boolean isSuccessResponse() {
    return true;
  }
}
