/*
 * Offers to wrap the statement around a variable, array access or field reference in an `if` whose
 * condition calls a function on that expression; subclasses pick the function through
 * `getCalleeName`. `isAvailable` finds the expression, rejects short-echo-tag statements and write
 * accesses, and sets the menu text. `invoke` finds the same expression again and builds an `if`
 * with a placeholder `echo` body. It then replaces the enclosing statement with that `if` and
 * swaps the placeholder for a copy of the original statement. If no placeholder is found, the
 * original statement is put back and an error is shown.
 */
package com.jetbrains.php.lang.intentions.surround;

import com.intellij.CommonBundle;
import com.intellij.codeInsight.hint.HintManager;
import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.PhpEchoStatement;
import com.jetbrains.php.lang.psi.elements.RWAccess;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.util.PhpTrimRendererVisitor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpSurroundWithCallBaseIntention extends PsiElementBaseIntentionAction {
  /**
   * Used only when the generated `if` has no placeholder `echo` to replace.
   */
  private static final Logger LOG = Logger.getInstance(PhpSurroundWithCallBaseIntention.class);

  /**
   * The name is used in the menu texts and in the generated condition, e.g. "isset" turns `$a`
   * into `if(isset($a)){`.
   */
  @NlsSafe
  @NotNull
  protected abstract String getCalleeName();

  @NotNull
  @Override
  public String getFamilyName() {
    return PhpBundle.message("surround.with.0", getCalleeName());
  }

  @Override
  public boolean isAvailable(@NotNull Project project, @NotNull Editor editor, @NotNull PsiElement element) {
    if (!PhpWorkaroundUtil.isIntentionAvailable(element)) {
      return false;
    }
    final Statement statement = PhpPsiUtil.getParentByCondition(element, false, Statement.INSTANCEOF);
    // Statements written with the short echo tag are never offered, even when they contain a
    // matching expression.
    if (!PhpLangUtil.isShortEchoTagStatement(statement)) {
      final PsiElement expressionToSurround = getExpressionToSurround(element);
      if (expressionToSurround != null) {
        // Only a shortened form of the expression goes into the menu text, so long expressions do
        // not flood the label.
        final String expressionText = PhpTrimRendererVisitor.getTrimmedText(expressionToSurround, 15, 5);
        // Write accesses, such as the target of an assignment, are excluded; reads and expressions
        // that are not `RWAccess` pass.
        if (!(expressionToSurround instanceof RWAccess) || !((RWAccess)expressionToSurround).isWriteAccess()) {
          setText(createText(getCalleeName(), expressionText));
          return true;
        }
      }
    }

    return false;
  }

  @NotNull
  @Nls
  private static String createText(@NotNull String command, @NotNull String expressionText) {
    return PhpBundle.message("surround.with.if.0.1", command, expressionText);
  }

  @Nullable
  protected PsiElement getExpressionToSurround(@NotNull PsiElement element) {
    // A `Variable` is tried first, so with the caret on `$a` in `$a['k']` the variable `$a` is
    // chosen rather than the array access.
    final Variable var = findCleanElementAt(element, Variable.class);
    if (var != null) {
      final PsiElement[] children = var.getChildren();
      // When the variable sits directly in a string literal and its only child is a field
      // reference, that field reference is surrounded instead.
      return isFieldReference(var, children) ? children[0] : var;
    }

    final ArrayAccessExpression expression = findCleanElementAt(element, ArrayAccessExpression.class);
    if (expression != null) {
      return expression;
    }

    final FieldReference fieldRef = findCleanElementAt(element, FieldReference.class);
    if (fieldRef != null) {
      return fieldRef;
    }

    return null;
  }

  @Nullable
  public static <T extends PsiElement> T findCleanElementAt(@NotNull PsiElement element, @NotNull final Class<T> aClass) {
    // With strict set to false, the element itself counts, so the match is the element or its
    // nearest ancestor of the type.
    final T descendantOrSelfOfType = PsiTreeUtil.getParentOfType(element, aClass, false);
    // A match that contains parse errors gives null; no further ancestor is tried.
    if (descendantOrSelfOfType != null && !PsiTreeUtil.hasErrorElements(descendantOrSelfOfType)) {
      return descendantOrSelfOfType;
    }

    return null;
  }

  private static boolean isFieldReference(@NotNull Variable variable, PsiElement @NotNull [] children) {
    return (variable.getParent() instanceof StringLiteralExpression) && children.length == 1 && children[0] instanceof FieldReference;
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    final PsiElement expressionToSurround = getExpressionToSurround(element);
    // Relies on `isAvailable` having found an expression for the same element.
    assert expressionToSurround != null;

    // the echo placeholder inside the if body is replaced by the original statement
    final String ifStatementText = "if(" + getCalleeName() + "(" + getExpressionText(expressionToSurround) + ")){\n" +
                                   "echo 1;\n" +
                                   "}\n";

    PsiElement ifStatement = PhpPsiElementFactory.createStatement(project, ifStatementText);
    final Statement outerStatement = PsiTreeUtil.getParentOfType(expressionToSurround, Statement.class);
    if (outerStatement == null) {
      showErrorMessage(project, editor, PhpBundle.message("intention.can.not.find.statement.to.surround"));
      return;
    }
    // The copy is taken before `replace`, because the copy is what later fills the `if` body.
    final PsiElement outerStatementCopy = outerStatement.copy();
    // The returned element is the one now in the file, so the placeholder search runs on it and
    // not on the factory-made statement.
    ifStatement = outerStatement.replace(ifStatement);
    final PhpEchoStatement echoStatement = PsiTreeUtil.findChildOfType(ifStatement, PhpEchoStatement.class);
    if (echoStatement == null) {
      // Restores the original statement so the file is left as it was before the intention ran.
      ifStatement.replace(outerStatementCopy);
      showErrorMessage(project, editor, PhpBundle.message("intention.statement.to.surround.failed.message", getCalleeName()));
      LOG.error("Can not find place to insert code in if statement: '" + ifStatementText + "'");
      return;
    }
    echoStatement.replace(outerStatementCopy);
  }

  private static String getExpressionText(@NotNull PsiElement expression) {
    if (expression instanceof Variable) {
      // A variable is rebuilt as "$" plus its name, e.g. name `foo` gives `$foo`; other
      // expressions use their text unchanged.
      return  "$" + ((Variable) expression).getName();
    }

    return expression.getText();
  }

  private static void showErrorMessage(@NotNull Project project, @NotNull Editor editor, @NlsContexts.DialogMessage @NotNull String message) {
    // The message is shown later on the UI thread; an editor with no root pane gets a dialog,
    // otherwise an error hint.
    ApplicationManager.getApplication().invokeLater(() -> {
      if (editor.getComponent().getRootPane() == null) {
        Messages.showMessageDialog(project, message, CommonBundle.getErrorTitle(), Messages.getErrorIcon());
      }
      else {
        HintManager.getInstance().showErrorHint(editor, message);
      }
    });
  }
}
