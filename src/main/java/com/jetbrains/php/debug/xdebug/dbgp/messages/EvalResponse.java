/*
 * Reply to eval: after the base class reads the transaction id, the property child of the reply
 * element is kept as the result.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import com.jetbrains.php.debug.xdebug.dbgp.model.DbgpProperty;

import java.io.IOException;

import org.jdom.Element;
import org.jetbrains.annotations.Nullable;

public class EvalResponse extends DbgpResponse {

  private DbgpProperty myProperty;

  @Override
  public DbgpInputMessage deserialize(final Element packet) throws IOException {
    super.deserialize(packet);

    myProperty = getPropertyChild(packet);
    return this;
  }

  /**
   * May be null; callers must check.
   */
  @Nullable
  public DbgpProperty getProperty() {
    return myProperty;
  }
}
