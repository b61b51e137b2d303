/*
 * A group of PHP attributes that is itself an attribute owner.
 */
package com.jetbrains.php.lang.psi.elements;

public interface PhpAttributesList extends PhpPsiElement, PhpAttributesOwner {
}
