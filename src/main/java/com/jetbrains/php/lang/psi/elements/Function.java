package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a function, method, and lambda function.
 */
public interface Function extends PhpNamedElement, PhpScopeHolder, PhpCallbackElement, PhpTypeDeclarationOwner<PhpReturnType>, PhpAttributesOwner {
  /**
   * Predicate for PSI tree filters; true for any element implementing this interface, which covers
   * methods and closures too.
   */
  Condition<PsiElement> INSTANCEOF = element -> element instanceof Function;

  /**
   * Returns the declared parameters.
   *
   * @see Parameter
   */
  Parameter @NotNull [] getParameters();

  /**
   * Returns the parameter at the specified index.
   *
   * @param index zero-based index
   * @return the parameter or {@code null} if the index is invalid
   */
  @Nullable
  Parameter getParameter(int index);

  /**
   * Returns whether a reference parameter is used.
   *
   * @return {@code true} if a reference parameter is used
   */
  boolean hasRefParams();

  /**
   * Returns whether the function is in fact a lambda function.
   *
   * @return {@code true} if it is a lambda function
   */
  boolean isClosure();

  /**
   * Calculates the local type of the function.
   *
   * @return calculated type of the function
   */
  @NotNull
  PhpType getLocalType(boolean useMap);

  /**
   * Returns the declared return type or {@code null}.
   */
  @Deprecated
  @Nullable
  PhpReturnType getReturnType();

  /**
   * Collects exceptions from "@throws" phpdoc tags.
   */
  @Deprecated(forRemoval = true)
  Collection<String> getDocExceptions();

  /**
   * Defaults to false, so implementations that never override it report no by-reference return
   * regardless of the declaration.
   */
  default boolean isReturningByReference() {
    return false;
  }

}
