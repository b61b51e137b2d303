package com.jetbrains.php.lang.annotator;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns the class that holds an enum case into an enum by replacing its class keyword.
 */
public class PhpMakeClassEnumQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  public PhpMakeClassEnumQuickFix(@NotNull PhpClass phpClass) {
    super(phpClass);
  }

  @Override
  public @NotNull String getText() {
    return PhpBundle.message("intention.family.name.replace.with", "enum");
  }

  @Override
  public @NotNull String getFamilyName() {
    // Text and family are the same since the fix has only one form.
    return getText();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor,
                     @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    ASTNode keyword = startElement.getNode().findChildByType(PhpTokenTypes.kwCLASS);
    // Without a class keyword there is nothing to replace and the code stays as is.
    if (keyword == null) return;
    // Only the keyword token is swapped, so the name, modifiers and body stay untouched.
    PsiElement enumKeyword = PhpPsiElementFactory.createFromText(project, PhpTokenTypes.kwENUM, "enum A {}");
    if (enumKeyword != null) keyword.getPsi().replace(enumKeyword);
  }
}
