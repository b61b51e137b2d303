// Stand-in for the IDE platform's StubIndexKey: the name of a stub index.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;
import com.intellij.util.indexing.ID;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class StubIndexKey<K, Psi extends PsiElement> extends ID<K, Void> {
  private StubIndexKey(@NotNull String name) {
    super(name);
  }

  public static synchronized @NotNull <K, Psi extends PsiElement> StubIndexKey<K, Psi> createIndexKey(@NonNls @NotNull String name) {
    return new StubIndexKey<>(name);
  }
}
