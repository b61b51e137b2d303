// Stand-in for the IDE platform's FormattingContext: the element, range, settings and mode a formatting model is built for.
package com.intellij.formatting;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.NotNull;

public final class FormattingContext {
  private final PsiElement myPsiElement;
  private final TextRange myFormattingRange;
  private final CodeStyleSettings myCodeStyleSettings;
  private final FormattingMode myFormattingMode;

  private FormattingContext(@NotNull PsiElement psiElement, @NotNull TextRange formattingRange,
                            @NotNull CodeStyleSettings settings, @NotNull FormattingMode mode) {
    myPsiElement = psiElement;
    myFormattingRange = formattingRange;
    myCodeStyleSettings = settings;
    myFormattingMode = mode;
  }

  public static @NotNull FormattingContext create(@NotNull PsiElement element, @NotNull TextRange range,
                                                  @NotNull CodeStyleSettings settings, @NotNull FormattingMode mode) {
    return new FormattingContext(element, range, settings, mode);
  }

  public static @NotNull FormattingContext create(@NotNull PsiElement element, @NotNull CodeStyleSettings settings) {
    return new FormattingContext(element, element.getTextRange(), settings, FormattingMode.REFORMAT);
  }

  public @NotNull PsiElement getPsiElement() { return myPsiElement; }

  public @NotNull PsiFile getContainingFile() { return myPsiElement.getContainingFile(); }

  public @NotNull TextRange getFormattingRange() { return myFormattingRange; }

  public @NotNull CodeStyleSettings getCodeStyleSettings() { return myCodeStyleSettings; }

  public @NotNull FormattingMode getFormattingMode() { return myFormattingMode; }

  public @NotNull Project getProject() { return myPsiElement.getProject(); }

  public @NotNull com.intellij.lang.ASTNode getNode() { return myPsiElement.getNode(); }
}
