package com.jetbrains.php.lang.psi.stubs;

import com.jetbrains.php.lang.psi.elements.PhpClassMember;

/**
 * Stub of a class member with its modifiers.
 */
public interface PhpMemberStub<T extends PhpClassMember> extends PhpNamedStub<T> {
  boolean isStatic();

  boolean isFinal();

  boolean isAbstract();

  boolean isPrivate();

  /**
   * A member that is neither private nor protected is public.
   */
  boolean isProtected();
}
