/*
 * Marks the default arm of a match, adding nothing to PhpMatchArm.
 */
package com.jetbrains.php.lang.psi.elements;

public interface PhpDefaultMatchArm extends PhpMatchArm {
}
