/*
 * An eval command whose expression travels, encoded with the given encoding, as the data after --.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import org.jetbrains.annotations.NotNull;

public class EvalRequest extends DbgpRequest<EvalResponse> {
  public EvalRequest(@NotNull String expression, @NotNull String encoding) {
    super(EVAL_REQUEST);
    setData(expression, encoding);
  }
}
