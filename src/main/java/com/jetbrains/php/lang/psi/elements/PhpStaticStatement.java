package com.jetbrains.php.lang.psi.elements;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * For example: <code>static $a = 1, $b = 2;</code>.
 */
public interface PhpStaticStatement extends Statement {

  /**
   * Never null; one assignment per declared variable, e.g. two for static $a = 1, $b = 2.
   */
  @NotNull
  List<AssignmentExpression> getDeclarations();
}
