/*
 * Copies a debugger tree value after running it through a PHP function in the debuggee. The
 * event-level perform finds the project and session and quietly stops if either is missing. The
 * protected overload builds the node's full expression, wraps it as functionName(expr,true),
 * evaluates it with the session's PhpEvaluator and puts the returned string on the clipboard. A
 * missing name is reported at once in an error dialog, while an evaluation error is reported
 * through invokeLater. Subclasses can change the function, the menu text and the wrapping by
 * overriding the three protected getters.
 */
package com.jetbrains.php.debug.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.impl.ui.DebuggerUIUtil;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.TypeInfo;
import com.jetbrains.php.debug.common.PhpEvaluationResultProcessor;
import com.jetbrains.php.debug.common.PhpEvaluator;
import com.jetbrains.php.debug.common.PhpNavigatableValue;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpCopyAsBaseAction extends PhpCopyBaseAction {
  private static final Logger LOG = Logger.getInstance(PhpCopyAsBaseAction.class);
  /**
   * Used both to build the evaluated expression and in the titles of error dialogs.
   */
  private final String myFunctionName;
  @NlsSafe private final String myText;

  public PhpCopyAsBaseAction(@NotNull String functionName, @NotNull @NlsSafe String text) {
    super();
    myFunctionName = functionName;
    myText = text;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    super.update(e);
    // Runs after the base visibility logic and replaces the menu label with the configured text on
    // every update.
    e.getPresentation().setText(getPresentationText());
  }

  public void perform(XValueNodeImpl node, @NotNull String nodeName, AnActionEvent e) {
    final Project project = e.getProject();
    if (project == null) {
      return;
    }
    final XDebugSession session = DebuggerUIUtil.getSession(e);
    if (session == null) {
      return;
    }
    perform(project, session, node, nodeName);
  }

  protected void perform(@NotNull final Project project, @NotNull final XDebugSession session, final XValueNodeImpl node,
                         @NotNull final String nodeName) {
    final XDebuggerEvaluator evaluator = session.getDebugProcess().getEvaluator();
    // Only a PhpEvaluator offers evaluateCodeFragment, so any other debugger's evaluator turns the
    // action into a no-op with a debug log.
    if (!(evaluator instanceof PhpEvaluator)) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Evaluator  does not support 'copy value as' action for " + nodeName);
      }
      return;
    }
    final String fullName = getVariableFullName(node, nodeName);
    // A null or empty name means no expression can be built, so nothing is evaluated and the
    // dialog names the function that could not be applied.
    if (StringUtil.isEmpty(fullName)) {
      showErrorMessage(project, PhpBundle.message("debug.action.copy.as.was.fail.can.not.get.full.name", getFunctionName()));
      return;
    }
    final String expression = wrapExpressionIntoFunction(fullName);
    if (LOG.isDebugEnabled()) {
      LOG.debug("Copy value for " + nodeName + ", full expression: " + expression);
    }
    ((PhpEvaluator)evaluator).evaluateCodeFragment(expression, new PhpEvaluationResultProcessor() {
      @Override
      public void success(@NotNull String value, @NotNull TypeInfo typeInfo, @NotNull PhpNavigatableValue navigatableValue) {
        // Only the result string is copied; the type info and navigatable value are ignored.
        copyInClipboard(value);
      }

      @Override
      public void error(@NotNull @Nls String errorMessage) {
        // The dialog is deferred through invokeLater so that it runs on the UI thread, whatever
        // thread reports the error.
        ApplicationManager.getApplication().invokeLater(() -> showErrorMessage(project, errorMessage));
      }
    });
  }

  private void showErrorMessage(@NotNull Project project, @NotNull @Nls String errorMessage) {
    String title = PhpBundle.message("debug.action.copy.as.title", getFunctionName());
    Messages.showMessageDialog(project, errorMessage, title, Messages.getErrorIcon());
    LOG.debug(errorMessage);
  }

  @NotNull
  protected String wrapExpressionIntoFunction(@NotNull String fullName) {
    // For a function name "f" and the full name "$a['k']", this returns "f($a['k'],true)", with no
    // space after the comma.
    return getFunctionName() + "(" + fullName + ",true)";
  }

  @NotNull
  @NlsSafe
  protected String getFunctionName() {
    return myFunctionName;
  }

  @NotNull
  @NlsSafe
  protected String getPresentationText() {
    return myText;
  }
}
