// Stand-in for the IDE platform's Rearranger: a language's parser of arrangement entries (registered under com.intellij.lang.rearranger).
package com.intellij.psi.codeStyle.arrangement;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.List;

public interface Rearranger<E extends ArrangementEntry> {
  @Nullable Pair<E, List<E>> parseWithNew(@NotNull PsiElement root, @Nullable Document document, @NotNull Collection<? extends TextRange> ranges,
                                          @NotNull PsiElement element, @NotNull ArrangementSettings settings);

  @NotNull List<E> parse(@NotNull PsiElement root, @Nullable Document document, @NotNull Collection<? extends TextRange> ranges,
                         @NotNull ArrangementSettings settings);

  /** Blank lines before the target entry, or -1 when the rearranger imposes none. */
  int getBlankLines(@NotNull CodeStyleSettings settings, @Nullable E parent, @Nullable E previous, @NotNull E target);

  @NotNull ArrangementSettingsSerializer getSerializer();
}
