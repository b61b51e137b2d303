package com.jetbrains.php.lang.psi.elements;

/**
 * <code>
 *   $str = $first . $second . $third;
 * </code>
 */
public interface ConcatenationExpression extends BinaryExpression {
}
