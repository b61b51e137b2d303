/*
 * Stub-backed PSI contract for a PhpDoc-declared method, usable wherever a PHP Method is expected.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi;

import com.intellij.psi.StubBasedPsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocMethodStub;
import com.jetbrains.php.lang.psi.elements.Method;

public interface PhpDocMethod extends PhpDocPsiElement, Method, StubBasedPsiElement<PhpDocMethodStub> {
  /**
   * Shared zero-length result for empty lookups.
   */
  PhpDocMethod[] EMPTY_ARRAY = new PhpDocMethod[0];
}
