// Stand-in for the IDE platform's MultiHostInjector: puts code of another language into host elements of the kinds it names.
package com.intellij.lang.injection;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface MultiHostInjector {
  void getLanguagesToInject(@NotNull MultiHostRegistrar registrar, @NotNull PsiElement context);

  @NotNull List<? extends Class<? extends PsiElement>> elementsToInjectIn();
}
