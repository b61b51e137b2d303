package com.jetbrains.php.lang.psi.elements;

/**
 * For example: <code>goto a</code>.
 */
public interface PhpGoto extends PhpReference, Statement {
}
