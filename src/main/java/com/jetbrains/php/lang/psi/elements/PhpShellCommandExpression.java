/*
 * Marker expression type for shell command expressions, adding no members.
 */
package com.jetbrains.php.lang.psi.elements;

public interface PhpShellCommandExpression extends PhpExpression {
}
