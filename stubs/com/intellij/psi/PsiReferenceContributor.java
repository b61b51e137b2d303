// Stand-in for the IDE platform's PsiReferenceContributor: registers reference providers (descriptor extension psi.referenceContributor).
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public abstract class PsiReferenceContributor {
  public abstract void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar);
}
