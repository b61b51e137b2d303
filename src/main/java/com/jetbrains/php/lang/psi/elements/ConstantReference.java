/*
 * A constant used as an expression, whose reference can resolve to more than one target.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiPolyVariantReference;

public interface ConstantReference extends PsiPolyVariantReference, PhpReference, PhpExpression {
}
