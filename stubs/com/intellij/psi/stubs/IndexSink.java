// Stand-in for the IDE platform's IndexSink: receives the index keys of a stub.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface IndexSink {
  <Psi extends PsiElement, K> void occurrence(@NotNull StubIndexKey<K, Psi> indexKey, @NotNull K value);
}
