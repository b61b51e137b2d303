package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiPolyVariantReference;

/**
 * FQN of function e. g. 'a\b\c\func'
 */
public interface PhpCallableFunction extends PsiPolyVariantReference, PhpReference, PhpExpression {
}
