/*
 * Builds one PHP call-stack frame for a Zend Debugger session. It evaluates expressions and lists
 * variables by sending GetVarRequest messages over the frame's connection and deserializing each
 * serialized reply into a ZendDebuggerExpressionValue tree. The top frame (depth 0) asks the
 * debugger to run a PHP array expression that bundles $this, get_defined_vars() and $GLOBALS, then
 * sorts those three entries into $this, locals and super-globals. Deeper frames build their
 * variables from the name/value pairs handed to the constructor and wrap them as
 * ZendDebuggerStackValue, so nested children are later fetched for that depth. When there is no
 * connection, the node is completed with an empty list or the callback gets an error at once.
 */
package com.jetbrains.php.debug.zend.debugger;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.common.PhpDebugProcess;
import com.jetbrains.php.debug.common.PhpEvaluator;
import com.jetbrains.php.debug.common.PhpStackFrame;
import com.jetbrains.php.debug.zend.connection.ZendDebuggerConnection;
import com.jetbrains.php.debug.zend.debugger.valueModel.ZendDebuggerExpression;
import com.jetbrains.php.debug.zend.debugger.valueModel.ZendDebuggerExpressionImpl;
import com.jetbrains.php.debug.zend.debugger.valueModel.ZendDebuggerExpressionValue;
import com.jetbrains.php.debug.zend.handlers.ZendDebuggerResponseHandler;
import com.jetbrains.php.debug.zend.messages.GetVarRequest;
import com.jetbrains.php.debug.zend.messages.GetVarResponse;
import com.jetbrains.php.lang.PhpLangUtil;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class represents a frame in a debugged PHP script. It supplies the code from where the script was halted, and also evaluates expressions and
 * retrieves variables through connection with Zend Debugger.
 */
public class ZendDebuggerStackFrame extends PhpStackFrame<ZendDebuggerConnection> {
  // this is PHP logic to extract local variables from context and pass them for serialization to the IDE
  protected final String[] GET_VARIABLES_PATH = {"array(\"this\"=>(isset($this) ? array(\"this\"=>$this) : null)," +
    "\"vars\"=>get_defined_vars(),\"globals\"=>$GLOBALS)"};
  /**
   * Pairs of variable name and serialized value for this frame; only computeStackVariables reads
   * them, and the second element is deserialized as a String rather than UTF-8 bytes.
   */
  private final List<? extends Pair<String, String>> myParameters;

  public ZendDebuggerStackFrame(@NotNull final PhpDebugProcess<ZendDebuggerConnection> debugProcess,
                                final int stackDepth,
                                final int stackSize,
                                @NotNull final String fileName,
                                final int lineNumber,
                                @NotNull final String functionName,
                                @NotNull final List<? extends Pair<String, String>> parameters,
                                @NotNull final Runnable reloader) {
    super(debugProcess, reloader, fileName, lineNumber - 1, functionName, stackSize, stackDepth);
    myParameters = parameters;
  }

  @Override
  @NotNull
  protected XDebuggerEvaluator createEvaluator() {
    final XDebugSession session = getDebugProcess().getSession();
    // The evaluator captures the session's current position at the moment it is created, not when
    // an expression is later evaluated.
    return new PhpEvaluator(session.getProject(), session.getCurrentPosition()) {
      @Override
      public void evaluateExpression(@NotNull final String expressionToEvaluate, @NotNull final String presentation, @NotNull final String expression,
                                     @NotNull final XDebuggerEvaluator.XEvaluationCallback callback, @Nullable final XSourcePosition expressionPosition) {
        final ZendDebuggerConnection connection = getDebugProcess().getConnection();
        if (connection == null) {
          callback.errorOccurred(PhpBundle.message("debug.error"));
          return;
        }
        // The text sent to the debugger is expressionToEvaluate, while the resulting node is
        // labelled with expression and presentation, so the two may differ.
        connection.send(new GetVarRequest(expressionToEvaluate), new ZendDebuggerResponseHandler<GetVarResponse>() {
          @Override
          public void onSuccessResponse(@NotNull final GetVarResponse message) {
            final ZendDebuggerExpressionImpl zendExpression = new ZendDebuggerExpressionImpl(expression, presentation);
            final String variableContent = message.getVariableContent();
            //noinspection ConstantConditions
            final Project project = getDebugProcess().getSession().getProject();
            // The reply is re-encoded as UTF-8 bytes for the deserializer, and the new value is
            // tied back to zendExpression so its children can resolve paths.
            final ZendDebuggerExpressionValue value = ZendDebuggerExpressionValue.deserialize(project, zendExpression, variableContent.getBytes(StandardCharsets.UTF_8));

            // A string result equal to the marker IDE_EVAL_ERR is reported as a failed evaluation
            // instead of being shown as a value.
            if (value.isString() && "IDE_EVAL_ERR".equals(value.getValue())) {
              callback.errorOccurred(PhpBundle.message("debug.error.cannot.evaluate.expression"));
              return;
            }

            // The value must be attached before wrapping, because ZendDebuggerValue reads it from
            // the expression.
            zendExpression.setValue(value);
            callback.evaluated(new ZendDebuggerValue(getDebugProcess(), zendExpression));
          }

          @Override
          public void onErrorResponse(@NotNull final GetVarResponse message) {
            callback.errorOccurred(PhpBundle.message("debug.error.cannot.evaluate.expression"));
          }
        });
      }
    };
  }

  @Override
  protected void computeVariables(@NotNull final XCompositeNode node) {
    // if it's local variables' frame
    if (getDepth() == 0) {
      // we should grab them from the context
      computeLocalVariables(node);
      return;
    }

    // otherwise they come as a part of the stack frame itself
    computeStackVariables(node);
  }

  /**
   * Fetches the top frame's variables in one request and builds the list in the order the three
   * entries appear in the reply.
   */
  private void computeLocalVariables(@NotNull final XCompositeNode node) {
    final ZendDebuggerConnection connection = getDebugProcess().getConnection();
    if (connection == null) {
      node.addChildren(XValueChildrenList.EMPTY, true);
      return;
    }

    // The PHP array expression is passed as the request path, so the reply is a serialized array
    // with the keys this, vars and globals.
    connection.send(new GetVarRequest(2, GET_VARIABLES_PATH),
                    new ZendDebuggerResponseHandler<GetVarResponse>() {
                      @Override
                      public void onSuccessResponse(@NotNull final GetVarResponse message) {
                        final String variableContent = message.getVariableContent();
                        //noinspection ConstantConditions
                        final Project project = getDebugProcess().getSession().getProject();
                        final ZendDebuggerExpressionValue globalsValue = ZendDebuggerExpressionValue.deserialize(project,
                                                                                                 null,
                                                                                                 variableContent.getBytes(StandardCharsets.UTF_8));
                        final ZendDebuggerExpression[] children = globalsValue.getChildren();
                        final XValueChildrenList values = new XValueChildrenList();
                        for (final ZendDebuggerExpression child : children) {
                          // The this entry holds either null or a one-element array keyed this, so
                          // when $this is set its single child is added under the name this.
                          if (PhpLangUtil.equalsVariableNames("this", child.getLastName())) {
                            // this entry wraps $this, if it is defined
                            final ZendDebuggerExpressionValue value = child.getValue();
                            for (final ZendDebuggerExpression valueChild : value.getChildren()) {
                              addVariable(values, valueChild.getLastName(), new ZendDebuggerValue(getDebugProcess(), valueChild));
                            }
                          }
                          else if ("vars".equals(child.getLastName())) {
                            for (final ZendDebuggerExpression valueChild : child.getValue().getChildren()) {
                              final String variableName = valueChild.getLastName();
                              //only real locals, not super-globals
                              if (isVar(variableName) && isVisible(valueChild)) {
                                addVariable(values, variableName, new ZendDebuggerValue(getDebugProcess(), valueChild));
                              }
                            }
                          }
                          else if ("globals".equals(child.getLastName())) {
                            for (final ZendDebuggerExpression valueChild : child.getValue().getChildren()) {
                              final String variableName = valueChild.getLastName();
                              //only super-globals
                              if (isSuperGlobal(variableName) && isVisible(valueChild)) {
                                // Super-globals are added straight to the list and are not
                                // registered with myRuntimeEnvironment, unlike $this and locals.
                                values.add(variableName, new ZendDebuggerValue(getDebugProcess(), valueChild));
                              }
                            }
                          }
                        }
                        // The node is marked complete after one pass, so all variables arrive in a
                        // single batch.
                        node.addChildren(values, true);
                      }
                    }
    );
  }

  /**
   * Registers the value with the frame's runtime environment before adding it under its name.
   */
  private void addVariable(@NotNull final XValueChildrenList values,
                           @NotNull final String variableName,
                           @NotNull final ZendDebuggerValue value) {
    myRuntimeEnvironment.registerVariable(value);
    values.add(variableName, value);
  }

  /**
   * Builds deeper-frame variables locally from myParameters, sending nothing; the connection check
   * only decides whether to show them.
   */
  private void computeStackVariables(@NotNull final XCompositeNode node) {
    final ZendDebuggerConnection connection = getDebugProcess().getConnection();
    // With no connection the node is completed with an empty list and nothing more is sent.
    if (connection == null) {
      node.addChildren(XValueChildrenList.EMPTY, true);
      return;
    }

    final XValueChildrenList values = new XValueChildrenList();
    for (final Pair<String, String> parameter : myParameters) {
      final String variableName = parameter.getFirst();
      final ZendDebuggerExpression zendExpression = new ZendDebuggerExpressionImpl(variableName, variableName);
      //noinspection ConstantConditions
      final Project project = getDebugProcess().getSession().getProject();
      // Each parameter's serialized text is decoded into a value attached to an expression whose
      // name and presentation are both the variable name.
      zendExpression.setValue(ZendDebuggerExpressionValue.deserialize(project, zendExpression, parameter.getSecond()));
      // The frame depth travels with each value so that expanding it later requests children from
      // this frame, not the current one.
      values.add(zendExpression.getLastName(), new ZendDebuggerStackValue(getDebugProcess(),
                                                                          zendExpression,
                                                                          getDepth()));
    }
    node.addChildren(values, true);
  }

  /**
   * A super-global with no children is shown only when empty super-globals are not hidden; for
   * example, an empty $_GET disappears when isHideEmptySuperGlobals() is true. Every other name is
   * hidden only if isEvalCache matches it.
   */
  private boolean isVisible(@NotNull final ZendDebuggerExpression variable) {
    final String variableName = variable.getLastName();
    if (PhpLangUtil.isSuperGlobal(variableName) && variable.getValue().getChildrenCount() == 0) {
      // empty super global
      return !isHideEmptySuperGlobals();
    }
    return !isEvalCache(variableName);
  }
}
