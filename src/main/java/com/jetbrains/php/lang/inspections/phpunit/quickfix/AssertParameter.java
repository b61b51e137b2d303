/*
 * Pairs each optional PHPUnit assertion parameter with the suffix carried by the dedicated assert
 * method that replaces it, so a fix can build a method name such as one ending in WithDelta and
 * know which parameter that name stands for.
 */
package com.jetbrains.php.lang.inspections.phpunit.quickfix;

import org.jetbrains.annotations.NotNull;

public enum AssertParameter {
  DELTA("WithDelta", "delta"),
  MAX_DEPTH("MaxDepth", "maxDepth"),
  CANONICALIZE("Canonicalizing", "canonicalize"),
  IGNORE_CASE("IgnoringCase", "ignoreCase");

  @NotNull
  private final String myMethodNameSuffix;
  private final String myParameterName;

  AssertParameter(@NotNull String methodNameSuffix, @NotNull String parameterName) {
    myMethodNameSuffix = methodNameSuffix;
    myParameterName = parameterName;
  }

  @NotNull
  public String getMethodNameSuffix() {
    return myMethodNameSuffix;
  }

  public String getParameterName() {
    return myParameterName;
  }
}
