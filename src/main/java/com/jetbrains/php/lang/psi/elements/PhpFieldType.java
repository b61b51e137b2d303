package com.jetbrains.php.lang.psi.elements;

/**
 * Property type: <code>public string $property</code>.
 * Class const access: <code>self::CLASS_CONST</code>
 */
public interface PhpFieldType extends PhpTypeDeclaration  {
}
