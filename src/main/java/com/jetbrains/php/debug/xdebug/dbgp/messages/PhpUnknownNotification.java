/*
 * Catch-all for notify packets: it keeps only the notification name, stored as "" when the name
 * attribute is absent, and accepts the packet without any validation.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import com.intellij.openapi.util.text.StringUtil;

import java.io.IOException;

import org.jdom.Element;

public class PhpUnknownNotification extends DbgpInputMessage {
  private String myName;

  @Override
  public DbgpInputMessage deserialize(final Element packet) throws IOException {
    myName = StringUtil.notNullize(packet.getAttributeValue("name"));
    return this;
  }

  public String getName() {
    return myName;
  }
}
