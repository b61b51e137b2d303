/*
 * Stub for a PHPDoc-declared method that adds whether the method is static to the named stub.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.stubs;

import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.psi.stubs.PhpNamedStub;

public interface PhpDocMethodStub extends PhpNamedStub<PhpDocMethod> {
  boolean isStatic();
}
