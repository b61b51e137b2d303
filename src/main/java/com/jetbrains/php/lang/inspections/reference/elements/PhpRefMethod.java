/*
 * Defines reference-graph nodes for PHP methods, adding links to super and derived methods and
 * flags for constructors, tests, static constructors and external overrides to the function state.
 */
package com.jetbrains.php.lang.inspections.reference.elements;

import com.jetbrains.php.lang.psi.elements.Method;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpRefMethod extends PhpRefFunction, PhpRefClassMember {
  /**
   * A shared zero-length array for callers that need an empty result without allocating.
   */
  PhpRefMethod @NotNull [] EMPTY_ARRAY = new PhpRefMethod[0];

  @Nullable
  @Override
  Method getPhpElement();

  @NotNull
  Collection<PhpRefMethod> getSuperMethods();

  @NotNull
  Collection<PhpRefMethod> getDerivedMethods();

  @Override
  boolean hasBody();

  boolean isConstructor();

  @Override
  boolean isAbstract();

  @Override
  boolean isStatic();

  @Override
  boolean isFinal();

  boolean isTest();

  boolean isWithStaticConstructor();

  boolean isExternalOverride();
}
