/*
 * Stub view of a PHP include expression that exposes only its stored file name.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.StubElement;
import com.jetbrains.php.lang.psi.elements.Include;

public interface PhpIncludeStub extends StubElement<Include> {
  String getFileName();
}
