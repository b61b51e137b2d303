/*
 * Base stub for PHP class members whose is* methods each test one modifier bit of the flags kept
 * by PhpNamedStubBase. Bits 0x01 to 0x10 stand for static, abstract, final, private and protected.
 * A member with neither visibility bit reports neither private nor protected.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;

public class PhpMemberStubImpl<T extends PhpClassMember> extends PhpNamedStubBase<T> implements PhpMemberStub<T> {
  protected static final short STATIC = 0x01;
  protected static final short ABSTRACT = 0x02;
  protected static final short FINAL = 0x04;
  protected static final short PRIVATE = 0x08;
  protected static final short PROTECTED = 0x10;

  public PhpMemberStubImpl(final StubElement parent, @NotNull final IStubElementType elementType, final StringRef name, final short flags,
                           final StringRef deprecatedSinceVersion, PhpType type) {
    super(parent, elementType, name, type, flags, deprecatedSinceVersion);
  }

  public boolean isStatic() {
    return (myFlags & STATIC) != 0;
  }

  /**
   * Flags 0x05 read as static and final but not abstract.
   */
  public boolean isFinal() { return (myFlags & FINAL) != 0;  }

  public boolean isAbstract() { return (myFlags & ABSTRACT) != 0; }

  @Override
  public boolean isPrivate() {
    return (myFlags & PRIVATE) != 0;
  }

  @Override
  public boolean isProtected() {
    return (myFlags & PROTECTED) != 0;
  }
}
