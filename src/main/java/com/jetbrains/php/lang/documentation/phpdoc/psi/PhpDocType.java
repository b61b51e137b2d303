/*
 * PhpDoc type reference whose fully qualified name is never null; INSTANCEOF filters PSI elements
 * to this type.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;

import org.jetbrains.annotations.NotNull;

public interface PhpDocType extends PhpDocPsiElement, PhpReference {
  Condition<PsiElement> INSTANCEOF = psiElement -> psiElement instanceof PhpDocType;

  @Override
  @NotNull String getFQN();
}
