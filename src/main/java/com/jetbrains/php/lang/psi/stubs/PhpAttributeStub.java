/*
 * Read-only stub view of a PHP attribute, giving its fully qualified name, which may be null, and
 * its argument list.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.StubElement;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface PhpAttributeStub extends StubElement<PhpAttribute> {
  @Nullable
  String getFQN();

  List<PhpAttribute.PhpAttributeArgument> getArguments();
}
