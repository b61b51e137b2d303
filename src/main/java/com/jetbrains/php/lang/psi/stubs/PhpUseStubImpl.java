/*
 * Stub for a PHP use statement that keeps the FQN and alias as StringRefs and turns them into
 * strings on request. It carries no type and no doc-comment text, only the flags passed in.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUseStubImpl extends PhpNamedStubBase<PhpUse> implements PhpUseStub {
  private final StringRef myFqn;
  private final StringRef myAliasName;

  public PhpUseStubImpl(final StubElement parent, @NotNull final IStubElementType elementType, final StringRef name,
                        final StringRef fqn, final StringRef aliasName, final short flags) {
    // Use statements have no type, so PhpType.EMPTY is stored, and the last argument is a null
    // reference.
    super(parent, elementType, name, PhpType.EMPTY, flags,  StringRef.fromNullableString(null));

    myFqn = fqn;
    myAliasName = aliasName;
  }

  @NotNull
  public String getFQN() {
    return myFqn.getString();
  }

  @Nullable
  public String getAliasName() {
    // A null alias reference maps to null. getFQN has no such check, so fqn must not be null.
    return myAliasName != null ? myAliasName.getString() : null;
  }
}
