package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.psi.elements.PhpEnumCase;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import org.jetbrains.annotations.Nullable;

/**
 * Stub of an enum case: its name, type and backing value.
 */
public class PhpEnumCaseStubImpl extends PhpNamedStubBase<PhpEnumCase> implements PhpEnumCaseStub {
  private final PhpEnumCase.PhpDefaultValueDescriptor myDefaultValueDescriptor;

  public PhpEnumCaseStubImpl(StubElement parent, IStubElementType elementType, StringRef name, PhpType type,
                             @Nullable PhpEnumCase.PhpDefaultValueDescriptor defaultValueDescriptor) {
    // An enum case packs no flags, so its stub holds 0 whatever the case's modifiers.
    super(parent, elementType, name, type, (short)0, null);
    // This is null when the case has no backing value.
    myDefaultValueDescriptor = defaultValueDescriptor;
  }

  @Override
  public @Nullable PhpEnumCase.PhpDefaultValueDescriptor getDefaultValueDescriptor() {
    return myDefaultValueDescriptor;
  }

  @Override
  public String toString() {
    return "PhpEnumCaseStubImpl(" + getName() + ")";
  }
}
