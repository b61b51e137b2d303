/*
 * An intention on a numeric literal that collapses each run of two or more underscores into one.
 * It replaces the literal with a freshly parsed number element, and the menu text previews the
 * result. For example, `1__000___000` becomes `1_000_000`.
 */
package com.jetbrains.php.lang.annotator;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.PhpExpression;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpSquashRepetitiveUnderscoresWithSingleOneQuickFix implements IntentionAction {

  /**
   * The pointer lets the literal be found again after PSI edits; it yields null once the literal
   * is removed.
   */
  private final SmartPsiElementPointer<PhpExpression> myElementPointer;

  public PhpSquashRepetitiveUnderscoresWithSingleOneQuickFix(PhpExpression expression) {
    myElementPointer = SmartPointerManager.getInstance(expression.getProject()).createSmartPsiElementPointer(expression);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getText() {
    final PhpExpression element = myElementPointer.getElement();
    if (element == null) {
      // Without a live element there is no text to preview, so the family name is shown.
      return getFamilyName();
    }
    else {
      return PhpBundle.message("replace.with.01", getNumberTextWithSquashedUnderscores(element.getText()));
    }
  }

  /**
   * `__+` matches two or more underscores in a row, so single underscores stay. For example,
   * `12___3_4` becomes `12_3_4`.
   */
  private static String getNumberTextWithSquashedUnderscores(@NotNull String text) {
    return text.replaceAll("__+", "_");
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return PhpBundle.message("squash.repetitive.underscores");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    // Always offered; a stale pointer is handled in `invoke`.
    return true;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    final PhpExpression element = myElementPointer.getElement();
    if (element == null) {
      return;
    }

    // The squashed text is parsed as a `NUMBER` element; if parsing gives null, the literal is
    // left unchanged.
    final PsiElement numberWithRemovedSeparators =
      PhpPsiElementFactory.createFromText(project, PhpElementTypes.NUMBER, getNumberTextWithSquashedUnderscores(element.getText()));

    if (numberWithRemovedSeparators == null) {
      return;
    }

    element.replace(numberWithRemovedSeparators);
  }

  @Override
  public boolean startInWriteAction() {
    // True makes the platform run `invoke` inside a write action, so `replace` needs no write
    // action of its own.
    return true;
  }
}
