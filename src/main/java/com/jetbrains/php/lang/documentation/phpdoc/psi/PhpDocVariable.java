/*
 * PSI contract for a PhpDoc variable that is a named element, may resolve to several targets and
 * reports read or write access; INSTANCEOF filters elements to this type.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.RWAccess;

public interface PhpDocVariable extends PhpDocPsiElement, PsiPolyVariantReference, PhpNamedElement, RWAccess {
  Condition<PsiElement> INSTANCEOF = psiElement -> psiElement instanceof PhpDocVariable;
}
