package com.jetbrains.php.lang.psi.elements;

/**
 * Element which can be used in callable context like `call_user_func('fnName')`.
 */
public interface PhpCallbackElement extends PhpNamedElement {
}
