/*
 * Defines reference-graph nodes for PHP functions, exposing body and closure state and the
 * parameter nodes.
 */
package com.jetbrains.php.lang.inspections.reference.elements;

import com.jetbrains.php.lang.psi.elements.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpRefFunction extends PhpRefElement {

  @Override
  @Nullable
  Function getPhpElement();

  /**
   * The setters take no argument, so these states can be switched on but never off.
   */
  void setHasBody();

  void setEmptyBody();

  void setClosure();

  boolean hasBody();

  boolean isBodyEmpty();

  boolean isClosure();

  PhpRefParameter @NotNull [] getParameters();
}
