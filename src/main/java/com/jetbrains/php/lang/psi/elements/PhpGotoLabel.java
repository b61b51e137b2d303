package com.jetbrains.php.lang.psi.elements;

/**
 * For example: <code>a:</code>.
 */
public interface PhpGotoLabel extends PhpNamedElement {
}
