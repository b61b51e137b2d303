/*
 * Base for handlers of DBGp eval replies: it sorts each reply into either success with a property
 * or an error message. Subclasses only implement onEvalSuccess and onEvalError, because the
 * dispatch methods are final.
 */
package com.jetbrains.php.debug.xdebug.handlers;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.xdebug.dbgp.messages.ErrorResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.EvalResponse;
import com.jetbrains.php.debug.xdebug.dbgp.model.DbgpProperty;

import org.jetbrains.annotations.NotNull;

public abstract class DbgpEvalResponseHandler extends DbgpResponseHandler<EvalResponse> {

  /**
   * Charset used to decode property values, both here and in subclasses through getEncoding().
   */
  private final String myEncoding;

  protected DbgpEvalResponseHandler(@NotNull String encoding) {
    myEncoding = encoding;
  }

  protected String getEncoding() {
    return myEncoding;
  }

  @Override
  public final void onSuccessResponse(@NotNull EvalResponse message) {
    final DbgpProperty property = message.getProperty();
    // A reply without a property counts as a failed evaluation.
    if (property != null) {
      if (property.isString()) {
        // a failed evaluation comes back as the string IDE_EVAL_ERR
        Pair<String,Integer> valueAndSize = property.getLoadedValue(myEncoding);
        if ("IDE_EVAL_ERR".equals(valueAndSize.getFirst())) {
            onEvalError(PhpBundle.message("debug.error.cannot.evaluate.expression"));
            return;
        }
      }
      onEvalSuccess(property);
    } else {
      onEvalError(PhpBundle.message("debug.error.cannot.evaluate.expression"));
    }
  }

  @Override
  public final void onErrorResponse(@NotNull ErrorResponse errorResponse) {
    // The server's error text is passed on when present, otherwise the generic cannot-evaluate
    // message.
    onEvalError(StringUtil.notNullize(errorResponse.getErrorMessage(), PhpBundle.message("debug.error.cannot.evaluate.expression")));
  }

  public abstract void onEvalSuccess(@NotNull DbgpProperty property);

  public abstract void onEvalError(@NotNull String message);
}
