package com.jetbrains.php.lang.psi.elements;

import org.jetbrains.annotations.Nullable;

/**
 * Method referenced by string, NOT with `::` operator e.g. `'my_class_name::my_static_method'`
 * or `[my_class_name::class, 'my_static_method']`, `['myInstance', 'my_method']` and so on.
 */
public interface PhpCallableMethod extends PhpCallableFunction {
  /**
   * True for static-style callables such as 'Class::method', false for instance-style callables.
   */
  boolean isStatic();

  /**
   * The class or instance part of the callable, or null when it cannot be determined.
   */
  @Nullable PhpExpression getClassReference();
}
