// Stand-in for the IDE platform's TypeDeclarationPlaceAwareProvider: a type declaration provider that also gets the editor and offset.
package com.intellij.codeInsight.navigation.actions;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TypeDeclarationPlaceAwareProvider extends TypeDeclarationProvider {
  PsiElement @Nullable [] getSymbolTypeDeclarations(@NotNull PsiElement targetElement, Editor editor, int offset);
}
