/*
 * Keeps the raw text and the encoding attribute of a stream packet until getData is asked for a
 * string. Base64 text is decoded into the requested charset, while any other encoding is logged as
 * unsupported and the raw text is returned unchanged.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Base64;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public abstract class StreamNotification extends DbgpInputMessage {
  private static final Logger LOG = Logger.getInstance(StreamNotification.class);

  private String myData;
  private String myEncoding;

  @Override
  public DbgpInputMessage deserialize(Element packet) throws IOException {
    // A missing encoding becomes an empty string, which getData treats as unsupported.
    myEncoding = StringUtil.notNullize(packet.getAttributeValue("encoding"));
    myData = packet.getText();
    return this;
  }

  @NotNull
  public String getData(@NotNull String targetEncoding) {
    if ("base64".equals(myEncoding)) {
      // Null or empty base64 data skips decoding and is returned as it is.
      if (!StringUtil.isEmpty(myData)) {
        try {
          return new String(Base64.getDecoder().decode(myData), targetEncoding);
        }
        catch (UnsupportedEncodingException e) {
          // An unknown charset name is logged, and the method then returns the undecoded base64
          // text.
          LOG.error(e);
        }
      }
    }
    else {
      LOG.warn("Unsupported data encoding: " + myEncoding);
    }

    return myData;
  }
}
