// Stand-in for the IDE platform's ReferenceProviderType: a named, shared reference provider.
package com.intellij.psi.impl.source.resolve.reference;

import com.intellij.psi.PsiReferenceProvider;
import org.jetbrains.annotations.NotNull;

public final class ReferenceProviderType {
  private final String myId;
  private final PsiReferenceProvider myProvider;

  public ReferenceProviderType(@NotNull String id, @NotNull PsiReferenceProvider provider) {
    myId = id;
    myProvider = provider;
  }

  public @NotNull PsiReferenceProvider getProvider() { return myProvider; }

  @Override
  public String toString() { return myId; }
}
