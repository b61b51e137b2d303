/*
 * Parses a property_value reply holding base64 data into raw bytes plus a reported size. getValue
 * turns those bytes into text with the charset the caller names. Any other encoding attribute,
 * including a missing one, makes deserialize throw IOException.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import com.intellij.openapi.util.text.StringUtilRt;
import com.jetbrains.php.debug.xdebug.dbgp.DbgpUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Base64;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class PropertyValueResponse extends DbgpResponse {
  private int mySize;
  private byte[] myRawValue;

  @Override
  public DbgpInputMessage deserialize(final Element packet) throws IOException {
    super.deserialize(packet);

    final Element valueElement = getValueElement(packet);
    final String encoding = valueElement.getAttributeValue("encoding");
    final String rawValue = valueElement.getText();

    if ("base64".equals(encoding)) {
      // Decoding happens before the size is read, so a failed decode or an unsupported encoding
      // leaves mySize unset.
      myRawValue = Base64.getDecoder().decode(rawValue);
    }
    else {
      throw new IOException("Unsupported encoding" + encoding);
    }

    // The size comes from the packet's own attribute and defaults to 0 when absent or non-numeric;
    // it is not checked against the decoded byte count.
    mySize = StringUtilRt.parseInt(packet.getAttributeValue("size"), 0);
    return this;
  }

  public int getSize() {
    return mySize;
  }

  public String getValue(@NotNull final String encoding) throws UnsupportedEncodingException {
    // An unknown charset name raises UnsupportedEncodingException.
    return new String(myRawValue, encoding);
  }

  private static Element getValueElement(final Element packet) {
    final Element element = packet.getChild("value", DbgpUtil.DBGP_NAMESPACE);
    // When there is no value child in the DBGp namespace, the packet itself is treated as the
    // value holder, so its own text and encoding attribute are read.
    return element != null ? element : packet;
  }
}
