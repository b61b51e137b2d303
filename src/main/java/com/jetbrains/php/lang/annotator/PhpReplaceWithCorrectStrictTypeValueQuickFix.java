package com.jetbrains.php.lang.annotator;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Replaces the value of a strict_types directive with the literal 0 or 1.
 */
public class PhpReplaceWithCorrectStrictTypeValueQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final int myValue;

  public PhpReplaceWithCorrectStrictTypeValueQuickFix(@NotNull PsiElement value, int newValue) {
    super(value);
    myValue = newValue;
  }

  @Override
  public @NotNull String getText() {
    // The text shows the value this fix writes.
    return PhpBundle.message("intention.family.name.replace.with", myValue);
  }

  @Override
  public @NotNull String getFamilyName() {
    // One family for both values, so the 0 and the 1 fix are grouped.
    return PhpBundle.message("intention.family.name.replace.with", "0/1");
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor,
                     @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // The literal is taken from the dummy statement "1;" (or "0;"), whose only number is the value
    // itself.
    startElement.replace(PhpPsiElementFactory.createPhpPsiFromText(project, PhpElementTypes.NUMBER, myValue + ";"));
  }
}
