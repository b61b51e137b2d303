// Stand-in for the IDE platform's MultiHostRegistrar: where an injector puts the pieces of hosts that make one injected file.
package com.intellij.lang.injection;

import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiLanguageInjectionHost;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MultiHostRegistrar {
  @NotNull MultiHostRegistrar startInjecting(@NotNull Language language);

  @NotNull MultiHostRegistrar addPlace(@NonNls @Nullable String prefix, @NonNls @Nullable String suffix,
                                       @NotNull PsiLanguageInjectionHost host, @NotNull TextRange rangeInsideHost);

  void doneInjecting();
}
