// Stand-in for the IDE platform's TextFieldCompletionProvider: completion for a text field, word by word.
package com.intellij.util;

import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.util.textCompletion.TextCompletionProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TextFieldCompletionProvider implements TextCompletionProvider {
  @Override
  public @Nullable String getPrefix(@NotNull String text, int offset) {
    return getPrefix(text.substring(0, offset));
  }

  /** The prefix is the text after the last space or tab. */
  protected @NotNull String getPrefix(@NotNull String currentTextPrefix) {
    int i = Math.max(currentTextPrefix.lastIndexOf(' '), currentTextPrefix.lastIndexOf('\t'));
    return currentTextPrefix.substring(i + 1);
  }

  @Override
  public void fillCompletionVariants(@NotNull String text, int offset, @NotNull String prefix, @NotNull CompletionResultSet result) {
    addCompletionVariants(text, offset, prefix, result);
  }

  protected abstract void addCompletionVariants(@NotNull String text, int offset, @NotNull String prefix, @NotNull CompletionResultSet result);

  /** Gives the field this completion (kept as the field's client property) and the text. */
  public void apply(@NotNull com.intellij.ui.EditorTextField field, @NotNull String text) {
    field.putClientProperty(com.intellij.util.textCompletion.TextCompletionProvider.class, this);
    field.setText(text);
  }

  public void apply(@NotNull com.intellij.ui.EditorTextField field) {
    apply(field, field.getText());
  }
}
