/*
 * Turns a DBGp eval reply into a boolean callback: the property must be boolean and carry a loaded
 * value, which is true only when it equals "1" ignoring case; any other shape reports "error".
 */
package com.jetbrains.php.debug.xdebug.handlers;

import com.jetbrains.php.debug.xdebug.dbgp.model.DbgpProperty;

import org.jetbrains.annotations.NotNull;

public abstract class DbgpBooleanEvalResponseHandler extends DbgpEvalResponseHandler {
  public DbgpBooleanEvalResponseHandler(@NotNull String encoding) {
    super(encoding);
  }

  public abstract void onEval(boolean evaluated);

  @Override
  public final void onEvalSuccess(@NotNull DbgpProperty property) {
    if (!property.isBoolean()) {
      onEvalError("error");
      return;
    }
    final String value = property.getLoadedValue(getEncoding()).getFirst();
    if (value == null) {
      onEvalError("error");
      return;
    }
    onEval("1".equalsIgnoreCase(value));
  }
}
