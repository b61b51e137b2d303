/*
 * A quick fix that swaps a target PSI element for a given replacement element. Its menu text
 * defaults to a message that embeds the replacement's source text.
 */
package com.jetbrains.php.lang.annotator;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides fix for the given problem. Calls PsiElement.replace method.
 * startElement is the element that should be replaced, endElement - replacement.
 */
public class PhpReplaceWithElementQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  /**
   * The label is fixed at construction, so later changes to the replacement do not alter it.
   */
  @NotNull
  @Nls private final String myText;

  public PhpReplaceWithElementQuickFix(PsiElement target, PsiElement replaceWith) {
    this(target, replaceWith, PhpBundle.message("intention.family.name.replace.with", replaceWith.getText()));
  }

  public PhpReplaceWithElementQuickFix(PsiElement target, PsiElement replaceWith, @NotNull @Nls String text) {
    // The base class holds both elements and passes them back to `invoke` as start and end.
    super(target, replaceWith);
    myText = text;
  }

  @NotNull
  @Override
  public String getText() {
    return myText;
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    startElement.replace(endElement);
  }

  @NotNull
  @Override
  public String getFamilyName() {
    // The same message with an empty argument gives every instance one shared family, whatever the
    // replacement.
    return PhpBundle.message("intention.family.name.replace.with", "");
  }
}
