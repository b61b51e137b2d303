package com.jetbrains.php.surroundWith;

import com.intellij.lang.surroundWith.Surrounder;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.Statement;

import org.jetbrains.annotations.NotNull;

/**
 * Turns an expression into the condition of a new if: the statement that holds only the
 * expression is replaced by "if (expression) { }", and the caret goes into the body.
 */
public class PhpExpressionWithIfSurrounder implements Surrounder {
  @NlsSafe private static final String IF_EXPR = "if (expr)";

  @Override
  public @NotNull String getTemplateDescription() {
    return IF_EXPR;
  }

  @Override
  public boolean isApplicable(PsiElement @NotNull [] elements) {
    // Only a single selected expression can be surrounded.
    return elements.length == 1 && elements[0] instanceof PhpExpression;
  }

  @Override
  public TextRange surroundElements(@NotNull Project project, @NotNull Editor editor, PsiElement @NotNull [] elements)
    throws IncorrectOperationException {
    PsiElement expression = elements[0];
    // The parent tells an expression statement like "foo();" from an expression inside a larger
    // one.
    PsiElement parent = expression.getParent();
    // An expression statement ("expr;") is replaced as a whole; an expression anywhere else is
    // replaced by itself.
    PsiElement target = parent instanceof Statement && !(parent instanceof ControlStatement) && parent.getFirstChild() == expression
                        ? parent : expression;
    // The condition is the expression's text copied into new code, not the element itself.
    Statement ifStatement = PhpPsiElementFactory.createStatement(project, "if (" + expression.getText() + ") {\n}");
    // Uses the element replace returns; the created statement and the old target are no longer in
    // the file.
    PsiElement inserted = target.replace(ifStatement);
    // The document has to be unblocked after the PSI change before offsets are taken from it.
    PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.getDocument());
    Statement body = inserted instanceof ControlStatement ? ((ControlStatement)inserted).getStatement() : null;
    // One past the body's "{": with "foo();" at offset 10, "if (foo()) {" puts the brace at 21 and
    // the caret at 22; without a body the caret goes to the end.
    int caret = body != null ? body.getTextRange().getStartOffset() + 1 : inserted.getTextRange().getEndOffset();
    return TextRange.from(caret, 0);
  }
}
