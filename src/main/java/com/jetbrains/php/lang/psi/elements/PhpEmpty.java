/*
 * Models the empty construct, exposing its checked expressions as a non-null array.
 */
package com.jetbrains.php.lang.psi.elements;

import org.jetbrains.annotations.NotNull;

/**
 * Represents 'empty' language construct.
 */
public interface PhpEmpty extends PhpExpression {

  PhpExpression @NotNull [] getVariables();
}
