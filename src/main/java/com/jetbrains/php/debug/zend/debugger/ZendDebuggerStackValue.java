/*
 * Shows a read-only variable that belongs to a given stack depth. Children come straight from the
 * value tree when it is fully loaded. Otherwise the value is fetched with a GetStackVarRequest for
 * this depth and the expression's path, stored back into the expression, and computeChildren runs
 * again. Each child is wrapped again with the same depth so deeper levels load the same way.
 */
package com.jetbrains.php.debug.zend.debugger;

import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueModifier;
import com.jetbrains.php.debug.common.PhpDebugProcess;
import com.jetbrains.php.debug.zend.connection.ZendDebuggerConnection;
import com.jetbrains.php.debug.zend.debugger.valueModel.ZendDebuggerExpression;
import com.jetbrains.php.debug.zend.debugger.valueModel.ZendDebuggerExpressionValue;
import com.jetbrains.php.debug.zend.handlers.ZendDebuggerResponseHandler;
import com.jetbrains.php.debug.zend.messages.GetStackVarRequest;
import com.jetbrains.php.debug.zend.messages.GetStackVarResponse;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/**
 * This class represents a read-only value that belongs to a given stack frame of Zend Debugger.
 */
public class ZendDebuggerStackValue extends ZendDebuggerValue {
  /**
   * Depth of the owning frame; it is copied into every child and sent with each
   * GetStackVarRequest.
   */
  private final int myStackDepth;

  public ZendDebuggerStackValue(@NotNull final PhpDebugProcess<ZendDebuggerConnection> debugProcess,
                                @NotNull final ZendDebuggerExpression expression,
                                final int stackDepth) {
    super(debugProcess, expression);
    myStackDepth = stackDepth;
  }

  @Override
  public XValueModifier getModifier() {
    // Returning null gives the value no modifier, so it cannot be edited.
    return null;
  }

  @Override
  public void computeChildren(@NotNull final XCompositeNode node) {
    final ZendDebuggerExpressionValue expressionValue = myExpression.getValue();

    // if expression value have been fully loaded
    if (expressionValue.isFullyLoaded()) {
      XValueChildrenList children = new XValueChildrenList();
      for (ZendDebuggerExpression childExpression : myExpression.getValue().getChildren()) {
        children.add(childExpression.getLastName(), new ZendDebuggerStackValue(myDebugProcess, childExpression, myStackDepth));
      }

      node.addChildren(children, true);
      return;
    }

    // otherwise we have to get it from our debugger
    final ZendDebuggerConnection connection = myDebugProcess.getConnection();
    if (connection == null) {
      node.addChildren(XValueChildrenList.EMPTY, true);
      return;
    }

    // The request names the frame by depth and the variable by its path, so nested members resolve
    // within that frame.
    connection.send(new GetStackVarRequest(myStackDepth, myExpression.getPath()), new ZendDebuggerResponseHandler<GetStackVarResponse>() {
      @Override
      public void onSuccessResponse(@NotNull final GetStackVarResponse message) {
        final String variableContent = message.getVariableContent();
        //noinspection ConstantConditions
        final Project project = myDebugProcess.getSession().getProject();
        myExpression.setValue(ZendDebuggerExpressionValue.deserialize(project, myExpression, variableContent.getBytes(StandardCharsets.UTF_8)));
        // Runs computeChildren again with the stored value: it builds the list if the new value
        // reports itself fully loaded, and sends another request otherwise.
        computeChildren(node);
      }

      @Override
      public void onErrorResponse(@NotNull final GetStackVarResponse message) {
        // A failed fetch leaves the node with a fixed error message instead of children.
        node.setErrorMessage("error");
      }
    });
  }
}
