// Stand-in for the IDE platform's InlayParameterHintsProvider: a language extension that gives the parameter-name hints shown inside calls.
package com.intellij.codeInsight.hints;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public interface InlayParameterHintsProvider {
  @NotNull List<InlayInfo> getParameterHints(@NotNull PsiElement element);

  @Nullable HintInfo getHintInfo(@NotNull PsiElement element);

  @NotNull Set<String> getDefaultBlackList();

  default @NotNull List<Option> getSupportedOptions() {
    return Collections.emptyList();
  }

  default @Nullable String getBlacklistExplanationHTML() {
    return null;
  }

  /** How the hint text is shown: by default followed by a colon. */
  default @NotNull String getInlayPresentation(@NotNull String inlayText) {
    return inlayText + ":";
  }
}
