// Stand-in for the IDE platform's StubBase: a stub with its parent, children and PSI element.
package com.intellij.psi.stubs;

import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class StubBase<T extends PsiElement> extends UserDataHolderBase implements StubElement<T> {
  private final StubElement myParent;
  private final IStubElementType myElementType;
  private final List<StubElement<?>> myChildren = new ArrayList<>();
  private volatile T myPsi;

  @SuppressWarnings("unchecked")
  protected StubBase(@Nullable StubElement parent, IStubElementType elementType) {
    myParent = parent;
    myElementType = elementType;
    if (parent instanceof StubBase) {
      ((StubBase<?>)parent).myChildren.add(this);
    }
  }

  @Override
  public IStubElementType getStubType() { return myElementType; }

  @Override
  public StubElement getParentStub() { return myParent; }

  @Override
  public @NotNull List<StubElement<?>> getChildrenStubs() { return myChildren; }

  /** The PSI element this stub was built from, or the one its element type creates from it. */
  @Override
  @SuppressWarnings("unchecked")
  public T getPsi() {
    T psi = myPsi;
    if (psi == null && myElementType != null) {
      psi = (T)myElementType.createPsi(this);
      myPsi = psi;
    }
    return psi;
  }

  public void setPsi(@NotNull T psi) { myPsi = psi; }

  @Override
  @SuppressWarnings("unchecked")
  public <P extends PsiElement, S extends StubElement<P>> @Nullable S findChildStubByType(@NotNull IStubElementType<S, P> elementType) {
    for (StubElement<?> child : myChildren) {
      if (child.getStubType() == elementType) return (S)child;
    }
    return null;
  }

  @Override
  public String toString() { return getClass().getSimpleName(); }
}
