/*
 * Stub for a PHP namespace. It keeps the parent namespace name as a StringRef next to the name,
 * type and flags held by the base class. The deprecated-since ref is always passed as null, so
 * getDeprecatedSinceVersion gives null for every namespace stub.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;

public class PhpNamespaceStubImpl extends PhpNamedStubBase<PhpNamespace> implements PhpNamespaceStub {

  private final StringRef myParentNamespaceName;

  public PhpNamespaceStubImpl(
    final StubElement parent,
    @NotNull final IStubElementType elementType,
    final StringRef name,
    final PhpType phpType,
    final StringRef parentNamespaceName,
    final short flags) {
    super(parent, elementType, name, phpType, flags, null);
    myParentNamespaceName = parentNamespaceName;
  }

  @Override
  public StringRef getParentNamespaceName() {
    return myParentNamespaceName;
  }
}
