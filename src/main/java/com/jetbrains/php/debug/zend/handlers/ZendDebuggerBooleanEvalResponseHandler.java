/*
 * A successful eval result becomes true only if it equals "1", compared ignoring case, and is
 * passed to onEval.
 */
package com.jetbrains.php.debug.zend.handlers;

import org.jetbrains.annotations.NotNull;

public abstract class ZendDebuggerBooleanEvalResponseHandler extends EvalResponseHandler {
  @Override
  public final void onEvalSuccess(@NotNull final String result) {
    onEval("1".equalsIgnoreCase(result));
  }

  public abstract void onEval(final boolean result);
}
