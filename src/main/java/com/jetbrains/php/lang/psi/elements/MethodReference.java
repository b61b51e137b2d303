package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiPolyVariantReference;

/**
 * Represents a method call.
 */
public interface MethodReference extends PsiPolyVariantReference, MemberReference, FunctionReference {
}
