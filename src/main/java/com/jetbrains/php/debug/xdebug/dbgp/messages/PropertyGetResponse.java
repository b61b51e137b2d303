package com.jetbrains.php.debug.xdebug.dbgp.messages;

import com.jetbrains.php.debug.xdebug.dbgp.model.DbgpProperty;

import java.io.IOException;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

/**
 * Parses a property_get reply into a single DbgpProperty after the superclass has read the common
 * response fields.
 */
public class PropertyGetResponse extends DbgpResponse {
  private DbgpProperty myProperty;

  @Override
  public DbgpInputMessage deserialize(final Element packet) throws IOException {
    super.deserialize(packet);

    myProperty = getPropertyChild(packet);
    // This throw is what lets the @NotNull getter hold once deserialize has returned normally.
    if (myProperty == null) {
      throw new IOException("Cannot find property child");
    }

    return this;
  }

  @NotNull
  public DbgpProperty getProperty() {
    return myProperty;
  }
}
