package com.jetbrains.php.lang.psi.elements;

/**
 * Language construct `eval`
 */
public interface PhpEval extends PhpExpression {
}
