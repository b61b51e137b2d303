package com.jetbrains.php.lang.psi.elements;

/**
 * {@link PhpBreak} and {@link PhpContinue} parents of this element will have it as {@link PhpBreakOrContinueStatement#getLoop()}.
 */
public interface PhpLoop {
}
