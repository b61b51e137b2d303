package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.NamedStub;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import org.jetbrains.annotations.Nullable;

/**
 * Stub of a named PHP element: its name, its type, the packed flags and the version it is deprecated since.
 */
public interface PhpNamedStub<T extends PhpNamedElement> extends NamedStub<T>, PhpTypedStub<T> {
  @Nullable String getDeprecatedSinceVersion();

  boolean isInternal();

  /**
   * These are the packed bits. What each bit means depends on the kind of stub, e.g.
   * PhpFieldStubImpl for fields.
   */
  short getFlags();

  boolean hasDocComment();
}
