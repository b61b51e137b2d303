/*
 * Turns an eval response into one of two callbacks: an error response, or a result equal to the
 * "[Error]" marker, goes to onEvalError, and any other result goes to onEvalSuccess.
 */
package com.jetbrains.php.debug.zend.handlers;

import com.jetbrains.php.debug.zend.messages.EvalResponse;

import org.jetbrains.annotations.NotNull;

public abstract class EvalResponseHandler extends ZendDebuggerResponseHandler<EvalResponse> {
  private static final String EVAL_ERROR = "[Error]";

  @Override
  public final void onSuccessResponse(@NotNull EvalResponse message) {
    String result = message.getResult();

    // The comparison is exact and case-sensitive, so "[error]" counts as a success result.
    if (EVAL_ERROR.equals(result)) {
      onEvalError();
    }
    else {
      onEvalSuccess(result);
    }
  }

  public abstract void onEvalSuccess(@NotNull String result);

  @Override
  public final void onErrorResponse(@NotNull EvalResponse message) {
    onEvalError();
  }

  /**
   * Does nothing by default, so subclasses that don't override it ignore failed evals.
   */
  public void onEvalError() {
  }
}
