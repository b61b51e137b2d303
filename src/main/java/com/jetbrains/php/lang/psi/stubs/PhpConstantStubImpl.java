/*
 * Constant stub that keeps the namespace and value text as string refs. Case sensitivity lives in
 * bit 0x01 of the shared flags: packFlags sets it from the PSI and isCaseSensitive reads it.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpConstantStubImpl extends PhpNamedStubBase<Constant> implements PhpConstantStub {
  private static final short CASE_SENSITIVE = 0x01;


  private final StringRef myNamespace;
  private final StringRef myValuePresentation;

  public PhpConstantStubImpl(StubElement parent, @NotNull IStubElementType elementType, StringRef name, @NotNull StringRef namespace,
                             @Nullable StringRef valuePresentation, PhpType type, StringRef deprecatedSinceRef, short flags) {
    super(parent, elementType, name, type, flags, deprecatedSinceRef);
    myNamespace = namespace;
    myValuePresentation = valuePresentation;
  }

  public boolean isCaseSensitive() {
    return (myFlags & CASE_SENSITIVE) != 0;
  }

  public String getNamespaceName() {
    // There is no null check here; this relies on the @NotNull namespace ref given to the
    // constructor.
    return myNamespace.getString();
  }

  public String getValuePresentation() {
    // Returns null when no value text was captured.
    return myValuePresentation != null ? myValuePresentation.getString() : null;
  }

  public static short packFlags(@NotNull Constant psi) {
    // Keeps the doc-comment bits from packDocCommentPresence and ORs CASE_SENSITIVE on top of
    // them.
    short f = packDocCommentPresence(psi);

    if (psi.isCaseSensitive()) f |= CASE_SENSITIVE;

    return f;
  }
}
