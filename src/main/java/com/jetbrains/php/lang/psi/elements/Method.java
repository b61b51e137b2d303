package com.jetbrains.php.lang.psi.elements;

import java.util.Collection;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import java.util.Set;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayFactory;

/**
 * A method of a class, interface, trait or enum: a function with modifiers and a containing class.
 */
public interface Method extends Function, PhpClassMember {
  /**
   * A shared zero-length array; with no elements it cannot be changed, so it can be returned
   * without copying.
   */
  Method[] EMPTY = new Method[0];
  ArrayFactory<Method> ARRAY_FACTORY = Method[]::new;
  Condition<PsiElement> INSTANCEOF = element -> element instanceof Method;

  boolean isFinal();
  boolean isAbstract();
  PhpModifier.Access getAccess();
  /**
   * May return null.
   */
  @Nullable MethodType getMethodType(boolean allowAmbiguity);
  boolean isStatic();

  /**
   * What a method is for: a constructor (named __construct, or after its class in old code), a
   * regular method, or undefined when that cannot be told.
   */
  enum MethodType {
    /**
     * UNDEFINED is used when the kind cannot be told.
     */
    CONSTRUCTOR, REGULAR_METHOD, UNDEFINED
  }
}
