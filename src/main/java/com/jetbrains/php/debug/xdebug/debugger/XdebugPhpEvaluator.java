/*
 * Evaluates a PHP expression on the Xdebug engine for one stack depth and reports the result to
 * the debugger callback. The work is asynchronous: one eval request is sent over the session's
 * current connection, and the response handler later calls back with either a value node or an
 * error message. If the session has no connection, the error callback runs at once and nothing is
 * sent.
 */
package com.jetbrains.php.debug.xdebug.debugger;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.debug.common.PhpDebugProcess;
import com.jetbrains.php.debug.common.PhpEvaluator;
import com.jetbrains.php.debug.xdebug.connection.XdebugConnection;
import com.jetbrains.php.debug.xdebug.dbgp.messages.EvalRequest;
import com.jetbrains.php.debug.xdebug.dbgp.model.DbgpProperty;
import com.jetbrains.php.debug.xdebug.handlers.DbgpEvalResponseHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XdebugPhpEvaluator
  extends PhpEvaluator {

  private final PhpDebugProcess<XdebugConnection> myDebugProcess;
  /**
   * Stack depth of the frame this evaluator was created for; it is passed to every value the
   * evaluator creates.
   */
  private final int myDepth;

  public XdebugPhpEvaluator(@NotNull final Project project,
                            @Nullable final XSourcePosition position,
                            @NotNull final PhpDebugProcess<XdebugConnection> debugProcess,
                            final int depth) {
    super(project, position);
    myDebugProcess = debugProcess;
    myDepth = depth;
  }

  @Override
  protected void evaluateExpression(@NotNull final String expressionToEvaluate,
                                    @NotNull final String presentation,
                                    @NotNull final String expression,
                                    @NotNull final XDebuggerEvaluator.XEvaluationCallback callback,
                                    @Nullable final XSourcePosition expressionPosition) {
    final Project project = myDebugProcess.getSession().getProject();
    // The session's output encoding is used both to build the request and to decode the reply, so
    // both sides of the exchange use the same encoding.
    final String encoding = PhpDebugUtil.getDebugOutputEncoding(project);
    final XdebugConnection connection = myDebugProcess.getConnection();

    if (connection == null) {
      callback.errorOccurred(PhpBundle.message("debug.error"));
      return;
    }

    connection.send(new EvalRequest(expressionToEvaluate, encoding), new DbgpEvalResponseHandler(encoding) {
      @Override
      public void onEvalSuccess(@NotNull final DbgpProperty property) {
        // The value keeps the text shown to the user (presentation) separate from the expression
        // it was built from, and takes its static-field flag from the returned property.
        callback.evaluated(new XdebugValue(myDebugProcess, myDepth, 1, property, presentation, null, null, false,
                                           property.isStaticField(), expression));
      }

      @Override
      public void onEvalError(@NotNull @NlsSafe final String errorMessage) {
        callback.errorOccurred(errorMessage);
      }
    });
  }
}
