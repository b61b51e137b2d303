// Stand-in for the IDE platform's IntroduceTarget: a piece of code offered as what to extract or introduce.
package com.intellij.refactoring.introduce;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IntroduceTarget {
  @NotNull TextRange getTextRange();

  @Nullable PsiElement getPlace();

  @NotNull String render();

  boolean isValid();
}
