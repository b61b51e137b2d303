// Stand-in for the IDE platform's TypeDeclarationProvider: the declarations of the type of a symbol, for "go to type declaration".
package com.intellij.codeInsight.navigation.actions;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TypeDeclarationProvider {
  ExtensionPointName<TypeDeclarationProvider> EP_NAME = ExtensionPointName.create("com.intellij.typeDeclarationProvider");

  PsiElement @Nullable [] getSymbolTypeDeclarations(@NotNull PsiElement symbol);

  default @Nullable String getActionText(@NotNull com.intellij.openapi.actionSystem.DataContext context) { return null; }
}
