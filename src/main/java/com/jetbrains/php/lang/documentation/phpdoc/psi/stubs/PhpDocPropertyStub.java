/*
 * Stub for a PHPDoc-declared property; it adds nothing to the named stub.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.stubs;

import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.psi.stubs.PhpNamedStub;

public interface PhpDocPropertyStub extends PhpNamedStub<PhpDocProperty> {
}
