// Stand-in for the IDE platform's ReferenceProvidersRegistry: the reference providers registered per kind of element.
package com.intellij.psi.impl.source.resolve.reference;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ReferenceProvidersRegistry {
  private static final List<Map.Entry<Class<? extends PsiElement>, PsiReferenceProvider>> ourProviders = new CopyOnWriteArrayList<>();

  private ReferenceProvidersRegistry() { }

  public static void registerReferenceProvider(@NotNull Class<? extends PsiElement> scope, @NotNull PsiReferenceProvider provider) {
    ourProviders.add(Map.entry(scope, provider));
  }

  private static final com.intellij.openapi.extensions.ExtensionPointName<com.intellij.psi.PsiReferenceContributor> CONTRIBUTOR_EP =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.psi.referenceContributor");
  private static volatile com.intellij.psi.PsiReferenceRegistrar ourRegistrar;

  /** The registrar filled by every registered reference contributor (on first use). */
  public static @NotNull com.intellij.psi.PsiReferenceRegistrar getRegistrar() {
    com.intellij.psi.PsiReferenceRegistrar registrar = ourRegistrar;
    if (registrar == null) {
      synchronized (ReferenceProvidersRegistry.class) {
        if (ourRegistrar == null) {
          com.intellij.psi.PsiReferenceRegistrar created = new com.intellij.psi.PsiReferenceRegistrar();
          for (com.intellij.psi.PsiReferenceContributor contributor : CONTRIBUTOR_EP.getExtensionList()) {
            contributor.registerReferenceProviders(created);
          }
          ourRegistrar = created;
        }
        registrar = ourRegistrar;
      }
    }
    return registrar;
  }

  /** The references that every provider registered for the element's kind, or with a pattern accepting it, gives for it. */
  public static PsiReference @NotNull [] getReferencesFromProviders(@NotNull PsiElement context) {
    List<PsiReference> result = new ArrayList<>(getRegistrar().getReferences(context));
    for (Map.Entry<Class<? extends PsiElement>, PsiReferenceProvider> entry : ourProviders) {
      if (entry.getKey().isInstance(context)) {
        for (PsiReference reference : entry.getValue().getReferencesByElement(context, new ProcessingContext())) {
          result.add(reference);
        }
      }
    }
    return result.toArray(PsiReference.EMPTY_ARRAY);
  }
}
