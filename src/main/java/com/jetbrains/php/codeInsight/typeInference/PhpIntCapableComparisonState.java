package com.jetbrains.php.codeInsight.typeInference;

import org.jetbrains.annotations.Nullable;

/**
 * A comparison of a checked variable against an optional integer bound.
 */
public interface PhpIntCapableComparisonState {

  /**
   * Should be interpreted in the similar to IF statement manner.
   * If value is not null there is a smth. like:
   * if CheckedVariable >= getValue {...
   */
  @Nullable Integer getValue();

  /**
   * If true: <= instead of >=
   */
  boolean isNegated();
}
