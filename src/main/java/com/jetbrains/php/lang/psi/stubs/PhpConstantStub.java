/*
 * Stub view of a constant that adds case sensitivity, namespace name and value text.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.jetbrains.php.lang.psi.elements.Constant;

public interface PhpConstantStub extends PhpNamedStub<Constant> {
  boolean isCaseSensitive();

  String getNamespaceName();

  String getValuePresentation();
}
