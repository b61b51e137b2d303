/*
 * Turns a DBGp eval reply into a string callback: a non-string property, or one with no loaded
 * value, reports "error"; otherwise the value decoded with getEncoding() goes to onEval unchanged.
 */
package com.jetbrains.php.debug.xdebug.handlers;

import com.jetbrains.php.debug.xdebug.dbgp.model.DbgpProperty;

import org.jetbrains.annotations.NotNull;

public abstract class DbgpStringEvalResponseHadler extends DbgpEvalResponseHandler {
  public DbgpStringEvalResponseHadler(@NotNull String encoding) {
    super(encoding);
  }

  public abstract void onEval(@NotNull String evaluated);

  @Override
  public final void onEvalSuccess(@NotNull DbgpProperty property) {
    if (!property.isString()) {
      onEvalError("error");
    }
    else {
      final String value = property.getLoadedValue(getEncoding()).getFirst();
      if (value == null) {
        onEvalError("error");
      }
      else {
        onEval(value);
      }
    }
  }
}
