package com.jetbrains.php.lang.psi.elements;

/**
 * Function parameter type: <code>public function foo(string $property)</code>.
 */
public interface PhpParameterType extends PhpTypeDeclaration {
}
