/*
 * A reference to a class; EMPTY_ARRAY is a shared zero-length array and INSTANCEOF is a type
 * filter.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

public interface ClassReference extends PhpReference {
  ClassReference[] EMPTY_ARRAY = new ClassReference[0];
  Condition<PsiElement> INSTANCEOF = element -> element instanceof ClassReference;
}
