/*
 * Wraps one Zend Debugger expression as a node in the IDE debugger tree, deriving its text, type
 * label, children and navigation target from the expression's cached value. Edits are sent as an
 * assign request addressed by the expression's path. Children that are not yet loaded are fetched
 * with a get-var request, and the reply is deserialized into the expression before the children
 * are built again. Both requests need a live connection from the debug process and report back
 * through the platform callbacks.
 */
package com.jetbrains.php.debug.zend.debugger;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.SmartList;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.ImmediateFullValueEvaluator;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueModifier;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.common.PhpDebugProcess;
import com.jetbrains.php.debug.common.PhpEvaluationResultProcessor;
import com.jetbrains.php.debug.common.PhpNavigatableValue;
import com.jetbrains.php.debug.zend.connection.ZendDebuggerConnection;
import com.jetbrains.php.debug.zend.debugger.valueModel.ZendDebuggerExpression;
import com.jetbrains.php.debug.zend.debugger.valueModel.ZendDebuggerExpressionValue;
import com.jetbrains.php.debug.zend.handlers.ZendDebuggerResponseHandler;
import com.jetbrains.php.debug.zend.messages.AssignVarRequest;
import com.jetbrains.php.debug.zend.messages.AssignVarResponse;
import com.jetbrains.php.debug.zend.messages.GetVarRequest;
import com.jetbrains.php.debug.zend.messages.GetVarResponse;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a PHP Variable (constant or complex)
 */
public class ZendDebuggerValue extends PhpNavigatableValue {
  /**
   * Supplies the connection for requests and the session used for the project and navigation.
   */
  protected final PhpDebugProcess<ZendDebuggerConnection> myDebugProcess;
  /**
   * Holds the path sent in requests and the cached value that every presentation method reads;
   * computeChildren replaces that value with setValue once the server answers.
   */
  protected final ZendDebuggerExpression myExpression;

  public ZendDebuggerValue(@NotNull PhpDebugProcess<ZendDebuggerConnection> debugProcess,
                           @NotNull ZendDebuggerExpression expression) {
    myDebugProcess = debugProcess;
    myExpression = expression;
  }

  @Override
  public String getEvaluationExpression() {
    return myExpression.getExpression();
  }

  /**
   * @return modifier to define new value to the current entity.
   */
  @Override
  public XValueModifier getModifier() {
    // A new modifier is built on each call, bound to this expression's path.
    return new XValueModifier() {
      @Override
      public void setValue(@NotNull XExpression expression, @NotNull XModificationCallback callback) {
        ZendDebuggerConnection connection = myDebugProcess.getConnection();
        // With no connection, nothing is sent and the edit fails at once.
        if (connection == null) {
          callback.errorOccurred(PhpBundle.message("debug.error"));
          return;
        }

        final ZendDebuggerResponseHandler<AssignVarResponse> assignVarHandler = new ZendDebuggerResponseHandler<AssignVarResponse>() {
          @Override
          public void onSuccessResponse(@NotNull final AssignVarResponse message) {
            callback.valueModified();
          }

          @Override
          public void onErrorResponse(@NotNull final AssignVarResponse message) {
            callback.errorOccurred(PhpBundle.message("debug.error.cannot.modify.value"));
          }
        };

        // The target is addressed by its full path rather than its display name, and the user's
        // text is sent unchanged as the new value.
        final AssignVarRequest request = new AssignVarRequest(myExpression.getPath(), expression.getExpression());
        connection.send(request, assignVarHandler);
      }

      @Override
      public String getInitialValueEditorText() {
        ZendDebuggerExpressionValue expressionValue = myExpression.getValue();
        String valueAsString = expressionValue.getValueAsString();
        // String values are wrapped by StringUtil.QUOTER so the editor opens on a quoted literal;
        // numbers and other values are shown as they are.
        if (expressionValue.isString()) {
          return StringUtil.QUOTER.apply(valueAsString);
        }
        return valueAsString;
      }
    };
  }

  @Override
  public void computePresentation(@NotNull final XValueNode node, @NotNull XValuePlace place) {
    ZendDebuggerExpressionValue expressionValue = myExpression.getValue();
    final Icon icon = ZendDebuggerExpressionValue.getIcon(expressionValue);
    String valuePresentation = expressionValue.getValueAsString();
    // Only text longer than 1000 characters gets a full-value evaluator holding the whole string:
    // a 1001-character value gets one, a 1000-character value does not.
    if (valuePresentation.length() > 1000) {
      node.setFullValueEvaluator(new ImmediateFullValueEvaluator(valuePresentation));
    }
    // Non-primitive values use their own type string, floats and ints get a bundled label, and
    // other primitives such as strings stay null and show no type.
    String type = null;
    if (!expressionValue.isPrimitive()) {
      type = expressionValue.getTypeAsString();
    }
    else if (expressionValue.isNumber()) {
      if (expressionValue.isFloat()) {
        type = PhpBundle.message("debug.type.float");
      }
      else {
        type = PhpBundle.message("debug.type.int");
      }
    }
    // The expand arrow is offered only when the value reports at least one child.
    node.setPresentation(icon, createPresentation(valuePresentation, type, expressionValue), expressionValue.getChildrenCount() > 0);
  }

  public void computeChildren(@NotNull final XCompositeNode node) {
    ZendDebuggerExpressionValue expressionValue = myExpression.getValue();
    // A loaded value builds child nodes straight from its cached children, with no request.
    if (expressionValue.isFullyLoaded()) {
      final XValueChildrenList children = new XValueChildrenList();
      for (final ZendDebuggerExpression element : myExpression.getValue().getChildren()) {
        children.add(element.getLastName(), new ZendDebuggerValue(myDebugProcess, element));
      }
      // Passing true marks this batch as the last, so the node stops waiting.
      node.addChildren(children, true);
    }
    else {
      // An empty, non-final batch is added first so the node stays open while the reply is
      // pending.
      node.addChildren(XValueChildrenList.EMPTY, false);

      final ZendDebuggerConnection connection = myDebugProcess.getConnection();
      if (connection == null) {
        // Without a connection the node is closed with an empty final batch, so it does not wait
        // forever.
        node.addChildren(XValueChildrenList.EMPTY, true);
        return;
      }

      final ZendDebuggerResponseHandler<GetVarResponse> getVarHandler = new ZendDebuggerResponseHandler<GetVarResponse>() {
        @Override
        public void onSuccessResponse(@NotNull final GetVarResponse message) {
          final String variableContent = message.getVariableContent();
          Project project = myDebugProcess.getSession().getProject();
          // The reply replaces the cached value, and the recursive call then re-checks
          // isFullyLoaded and builds the children from the new value.
          myExpression.setValue(
            ZendDebuggerExpressionValue.deserialize(project, myExpression, variableContent.getBytes(StandardCharsets.UTF_8)));
          computeChildren(node);
        }

        @Override
        public void onErrorResponse(@NotNull final GetVarResponse message) {
          // On a server error the node shows a message in place of children.
          node.setErrorMessage(PhpBundle.message("debug.error.cannot.evaluate.variables"));
        }
      };

      final GetVarRequest request = new GetVarRequest(myExpression.getPath());
      connection.send(request, getVarHandler);
    }
  }

  @NotNull
  @Override
  public String getPresentableValue() {
    return getPresentableValue(myExpression.getValue());
  }

  @NotNull
  private static String getPresentableValue(@NotNull ZendDebuggerExpressionValue value) {
    // Objects are summarised by their type name, and everything else by its value text.
    return value.isObject() ? value.getTypeAsString() : value.getValueAsString();
  }

  @Override
  protected boolean isArray() {
    return myExpression.getValue().isArray();
  }

  @Override
  protected boolean isObject() {
    return myExpression.getValue().isObject();
  }

  @Override
  protected List<String> getChildren(final int maxCount) {
    // A scalar yields a one-element list holding its own value text.
    if (!isArray() && !isObject()) {
      return new SmartList<>(myExpression.getValue().getValueAsString());
    }
    ZendDebuggerExpression[] children = myExpression.getValue().getChildren();
    List<String> values = new ArrayList<>(maxCount);
    // Stops at whichever comes first: the end of the children or maxCount.
    for (int i = 0; i < children.length && i < maxCount; i++) {
      ZendDebuggerExpression child = children[i];
      String name = child.getLastName();
      StringBuilder presentableValue = new StringBuilder();
      // The name is shown only when it differs from the position index. A child at index 2 named
      // "2" gives just its value, and a child named "key" gives "key => value"; empty names get no
      // prefix.
      if (StringUtil.isNotEmpty(name) && !name.equals(String.valueOf(i))) {
        presentableValue.append(name).append(" => ");
      }
      ZendDebuggerExpressionValue value = child.getValue();
      presentableValue.append(wrapPresentableValue(value, getPresentableValue(value)));
      values.add(presentableValue.toString());
    }
    return values;
  }

  @Nullable
  @Override
  public Map<String, String> getLoadedChildren() {
    // Scalars return null, which sets them apart from an array with no children, which returns an
    // empty map.
    if (!isArray() && !isObject()) {
      return null;
    }
    Map<String, String> values = new HashMap<>();
    ZendDebuggerExpression[] children = myExpression.getValue().getChildren();
    for (ZendDebuggerExpression child : children) {
      // Children with the same last name overwrite each other, so the last one wins.
      values.put(child.getLastName(), child.getValue().getValueAsString());
    }
    return values;
  }

  @Override
  protected int getChildrenCount() {
    return myExpression.getValue().getChildrenCount();
  }

  @Override
  protected XDebugSession getSession() {
    return myDebugProcess.getSession();
  }

  @Override
  public String getShortName() {
    return myExpression.getLastName();
  }

  @Override
  public void processFullValue(@NotNull PhpEvaluationResultProcessor evaluationCallback) {
    // The callback receives the display text, the raw value and this node together.
    evaluationCallback.success(getPresentableValue(), myExpression.getValue(), this);
  }

  @Nullable
  @Override
  protected PsiElement findTargetElement(@NotNull Project project, @NotNull XSourcePosition sourcePosition, @NotNull Editor editor) {
    // A one-element path is a local variable. A two-element path starting with $this (any case) is
    // a field; for example ["$this", "count"] resolves field "count". Any other path finds no
    // target.
    if (myExpression.getPath().length == 1) {
      return findTargetVariable(project, sourcePosition, editor, myExpression.getLastName());
    }
    else if (myExpression.getPath().length == 2 && StringUtil.equalsIgnoreCase(myExpression.getPath()[0], "$this")) {
      return findTargetField(project, sourcePosition, editor, myExpression.getLastName());
    }
    return null;
  }

  @NotNull
  @Override
  public String getPresentableName() {
    return getShortName();
  }

  @NotNull
  @Override
  protected PhpType calculateType() {
    // The PHP type is built from the value's type string alone.
    return new PhpType().add(myExpression.getValue().getTypeAsString());
  }
}
