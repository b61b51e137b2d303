package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

/**
 * <code><pre>
 *   $class->someField
 *   MyClass::$staticField
 * </pre></code>
 *
 * Model non-const members.
 *
 * @see ClassConstantReference
 *
 *
 */
public interface FieldReference extends MemberReference, RWAccess, PhpTypedElement {

  /**
   * Distinguishes constant access from field access through the same reference type.
   */
  boolean isConstant();

  Condition<PsiElement> INSTANCEOF = element -> element instanceof FieldReference;
}
