/*
 * Extension point through which plugins narrow a collection of candidate named declarations, given
 * the PSI element they were looked up from.
 */
package com.jetbrains.php.lang.psi;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface PhpMultipleDeclarationFilter {
  ExtensionPointName<PhpMultipleDeclarationFilter> EP_NAME = ExtensionPointName.create("com.jetbrains.php.referenceResolver2");

  <E extends PhpNamedElement> Collection<E> filter(@NotNull PsiElement context, Collection<E> contextMethods);
}
