/*
 * Marker stub type for PHP variables, adding nothing to PhpNamedStub.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.jetbrains.php.lang.psi.elements.Variable;

public interface PhpVariableStub extends PhpNamedStub<Variable> {
}
