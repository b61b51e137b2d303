// Stand-in for the IDE platform's refactoring.suggested utilities (Kotlin file facade UtilsKt): smart pointers of PSI elements.
package com.intellij.refactoring.suggested;

import com.intellij.model.Pointer;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UtilsKt {
  private UtilsKt() { }

  /** A pointer that finds the element again after the PSI has changed (through a smart PSI pointer). */
  public static <E extends PsiElement> @NotNull Pointer<E> createSmartPointer(@NotNull E element) {
    // Wrapped as a Pointer in this stub; the platform's version returns the SmartPsiElementPointer
    // itself.
    return new SmartPointer<>(SmartPointerManager.createPointer(element));
  }

  private static final class SmartPointer<E extends PsiElement> implements Pointer<E> {
    private final SmartPsiElementPointer<E> myPointer;

    SmartPointer(SmartPsiElementPointer<E> pointer) { myPointer = pointer; }

    @Override
    public @Nullable E dereference() { return myPointer.getElement(); }

    @Override
    public boolean equals(Object o) { return o instanceof SmartPointer && myPointer.equals(((SmartPointer<?>)o).myPointer); }

    @Override
    public int hashCode() { return myPointer.hashCode(); }
  }
}
