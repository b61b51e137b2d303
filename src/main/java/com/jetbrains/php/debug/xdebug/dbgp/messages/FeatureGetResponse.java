package com.jetbrains.php.debug.xdebug.dbgp.messages;

import java.io.IOException;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

/**
 * This class is the representation of the xml returned by the DBGP server when
 * a "feature_get" command is executed.
 */
public class FeatureGetResponse extends DbgpResponse {
  private boolean mySupported;
  private String myText;

  @Override
  public DbgpInputMessage deserialize(final Element packet) throws IOException {
    super.deserialize(packet);
    mySupported = getSupportedAttribute(packet);
    // The element's text carries the feature value; isSupported reflects only the supported
    // attribute.
    myText = packet.getText();
    return this;
  }

  public boolean isSupported() {
    return mySupported;
  }

  @NotNull
  public String getText() {
    return myText;
  }
}
