// Stand-in for the IDE platform's StubElement: a node of a file's stub tree, bound to its PSI element.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface StubElement<T extends PsiElement> {
  IStubElementType getStubType();

  default IElementType getElementType() { return getStubType(); }

  StubElement getParentStub();

  @NotNull List<StubElement<?>> getChildrenStubs();

  /** The PSI of the nearest enclosing stub whose PSI is of the class, or null. */
  default <E extends PsiElement> @Nullable E getParentStubOfType(@NotNull Class<E> parentClass) {
    for (StubElement<?> parent = getParentStub(); parent != null; parent = parent.getParentStub()) {
      PsiElement psi = parent.getPsi();
      if (parentClass.isInstance(psi)) return parentClass.cast(psi);
    }
    return null;
  }

  T getPsi();

  <P extends PsiElement, S extends StubElement<P>> @Nullable S findChildStubByType(@NotNull IStubElementType<S, P> elementType);

  default <E extends PsiElement> E @NotNull [] getChildrenByType(@NotNull IElementType elementType,
                                                               @NotNull com.intellij.util.ArrayFactory<? extends E> f) {
    List<E> result = new java.util.ArrayList<>();
    for (StubElement<?> child : getChildrenStubs()) {
      if (child.getStubType() == elementType) {
        @SuppressWarnings("unchecked") E psi = (E)child.getPsi();
        result.add(psi);
      }
    }
    E[] array = f.create(result.size());
    return result.toArray(array);
  }

  default <E extends PsiElement> E @NotNull [] getChildrenByType(@NotNull com.intellij.psi.tree.TokenSet filter,
                                                               @NotNull com.intellij.util.ArrayFactory<? extends E> f) {
    List<E> result = new java.util.ArrayList<>();
    for (StubElement<?> child : getChildrenStubs()) {
      if (filter.contains(child.getStubType())) {
        @SuppressWarnings("unchecked") E psi = (E)child.getPsi();
        result.add(psi);
      }
    }
    E[] array = f.create(result.size());
    return result.toArray(array);
  }
}
