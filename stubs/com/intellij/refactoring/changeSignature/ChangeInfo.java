// Stand-in for the IDE platform's ChangeInfo: the new signature a change-signature refactoring gives a method.
package com.intellij.refactoring.changeSignature;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface ChangeInfo {
  ParameterInfo @NotNull [] getNewParameters();

  boolean isParameterSetOrOrderChanged();

  boolean isParameterTypesChanged();

  boolean isParameterNamesChanged();

  boolean isGenerateDelegate();

  boolean isNameChanged();

  PsiElement getMethod();

  boolean isReturnTypeChanged();

  String getNewName();

  Language getLanguage();
}
