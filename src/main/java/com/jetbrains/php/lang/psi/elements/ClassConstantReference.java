package com.jetbrains.php.lang.psi.elements;

/**
 * <code>self::SOME_CONST</code>
 * <code>MyClass::SOME_CONST</code>
 */
public interface ClassConstantReference extends MemberReference {
}
