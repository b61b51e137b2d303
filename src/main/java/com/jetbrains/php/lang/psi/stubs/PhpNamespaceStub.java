/*
 * Namespace stub that also exposes the name of its enclosing namespace.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;

public interface PhpNamespaceStub extends PhpNamedStub<PhpNamespace> {
  StringRef getParentNamespaceName();
}
