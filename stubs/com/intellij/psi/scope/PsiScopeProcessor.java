// Stand-in for the IDE platform's PsiScopeProcessor: visits the declarations met while walking scopes.
package com.intellij.psi.scope;

import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiScopeProcessor {
  /** Returns false to stop the walk. */
  boolean execute(@NotNull PsiElement element, @NotNull ResolveState state);

  default <T> @Nullable T getHint(@NotNull Key<T> hintKey) { return null; }

  default void handleEvent(@NotNull Event event, @Nullable Object associated) {
  }

  /** Events told to the processor while walking. */
  interface Event {
    Event SET_DECLARATION_HOLDER = new Event() { };
  }
}
