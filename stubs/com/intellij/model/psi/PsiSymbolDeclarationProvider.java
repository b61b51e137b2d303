// Stand-in for the IDE platform's PsiSymbolDeclarationProvider: gives the symbol declarations in a PSI element (com.intellij.psi.declarationProvider).
package com.intellij.model.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public interface PsiSymbolDeclarationProvider {
  @NotNull Collection<? extends @NotNull PsiSymbolDeclaration> getDeclarations(@NotNull PsiElement element, int offsetInElement);
}
