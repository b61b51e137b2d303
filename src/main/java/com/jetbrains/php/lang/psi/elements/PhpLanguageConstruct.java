package com.jetbrains.php.lang.psi.elements;

/**
 * Represents language construct .<br/>
 * For example: list, exit, include...
 */
public interface PhpLanguageConstruct extends PhpReference, ParameterListOwner {
}
