// Stand-in for the IDE platform's TextCompletionProvider: completion for a one-line text field.
package com.intellij.util.textCompletion;

import com.intellij.codeInsight.completion.CompletionResultSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TextCompletionProvider {
  /** The part of the text before the caret that completion items are matched against. */
  @Nullable String getPrefix(@NotNull String text, int offset);

  /** Adds the completion items for the text with the caret at the offset. */
  void fillCompletionVariants(@NotNull String text, int offset, @NotNull String prefix, @NotNull CompletionResultSet result);
}
