/*
 * Quick fix and intention that deletes one PSI element. The element is deleted directly, or
 * through PhpCodeEditUtil.removeStatementWithDelivery when a token type was supplied. Both invoke
 * entry points end in deleteElement, and it always runs inside a write action.
 */
package com.jetbrains.php.lang.annotator;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDeleteElementQuickFix extends LocalQuickFixOnPsiElement implements IntentionAction {
  @Nls private final String myText;
  /**
   * This field is not final because the delivery constructors set it after chaining to another
   * constructor. Null means a plain delete.
   */
  private IElementType myDelivery;

  public PhpDeleteElementQuickFix(@NotNull PsiElement element) {
    // The default label is the "delete" message built from the element's text at construction
    // time.
    this(element, PhpBundle.message("quick.fix.delete", element.getText()));
  }

  public PhpDeleteElementQuickFix(@NotNull PsiElement element, @NotNull IElementType delivery) {
    this(element);
    myDelivery = delivery;
  }

  public PhpDeleteElementQuickFix(@NotNull PsiElement element, @Nls String text) {
    super(element);
    myText = text;
  }

  public PhpDeleteElementQuickFix(@NotNull PsiElement element, @Nls String text, @Nullable IElementType delivery) {
    this(element, text);
    myDelivery = delivery;
  }

  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getText() {
    // The label and the family name are the same text.
    return getFamilyName();
  }

  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
    return myText;
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    deleteElement(startElement);
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    // The fix is always offered as an intention; the null check in invoke covers an element that
    // is gone.
    return true;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    // getStartElement can return null, for example when the element is no longer valid, so
    // deletion is skipped in that case.
    final PsiElement element = getStartElement();

    if (element != null) {
      deleteElement(element);
    }
  }

  private void deleteElement(@NotNull PsiElement element) {
    // With a delivery token type, removal goes through removeStatementWithDelivery so the related
    // token is handled with the element. Without one, the element is deleted directly.
    if (myDelivery != null) {
      PhpCodeEditUtil.removeStatementWithDelivery(element, myDelivery);
    }
    else {
      element.delete();
    }
  }

  @Override
  public boolean startInWriteAction() {
    // Returning true makes the intention path run inside a write action, which PSI edits need.
    return true;
  }
}
