// Stand-in for the IDE platform's ResolveCache: resolves references through a given resolver (this stand-in keeps no cache).
package com.intellij.psi.impl.source.resolve;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

public final class ResolveCache {
  private static final ResolveCache ourInstance = new ResolveCache();

  @FunctionalInterface
  public interface PolyVariantResolver<T extends PsiPolyVariantReference> {
    ResolveResult @NotNull [] resolve(@NotNull T t, boolean incompleteCode);
  }

  /** Resolves a reference to one element. */
  @FunctionalInterface
  public interface Resolver {
    @Nullable PsiElement resolve(@NotNull PsiReference ref, boolean incompleteCode);
  }

  public static @NotNull ResolveCache getInstance(@NotNull Project project) { return ourInstance; }

  /** Runs the resolver on the reference; the results are computed each time. */
  public <T extends PsiPolyVariantReference> ResolveResult @NotNull [] resolveWithCaching(@NotNull T ref,
                                                                                         @NotNull PolyVariantResolver<T> resolver,
                                                                                         boolean needToPreventRecursion,
                                                                                         boolean incompleteCode) {
    // This stub resolves anew on every call and ignores needToPreventRecursion; the platform
    // caches results and guards against recursion.
    ResolveResult[] results = resolver.resolve(ref, incompleteCode);
    return results == null ? ResolveResult.EMPTY_ARRAY : results;
  }

  public <T extends PsiReference> @Nullable PsiElement resolveWithCaching(@NotNull T ref, @NotNull Resolver resolver, boolean needToPreventRecursion,
                                                                          boolean incompleteCode) {
    return resolver.resolve(ref, incompleteCode);
  }
}
