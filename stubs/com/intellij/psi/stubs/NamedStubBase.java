// Stand-in for the IDE platform's NamedStubBase: a stub with a name.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiNamedElement;
import com.intellij.util.io.StringRef;
import org.jetbrains.annotations.Nullable;

public abstract class NamedStubBase<T extends PsiNamedElement> extends StubBase<T> implements NamedStub<T> {
  private final StringRef myName;

  protected NamedStubBase(StubElement parent, IStubElementType elementType, @Nullable StringRef name) {
    super(parent, elementType);
    myName = name;
  }

  protected NamedStubBase(StubElement parent, IStubElementType elementType, @Nullable String name) {
    this(parent, elementType, StringRef.fromString(name));
  }

  @Override
  public @Nullable String getName() { return StringRef.toString(myName); }
}
