// Stand-in for the IDE platform's TextFieldWithCompletion: a text field that offers completion from a TextCompletionProvider.
package com.intellij.util.textCompletion;

import com.intellij.openapi.project.Project;
import com.intellij.ui.EditorTextField;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TextFieldWithCompletion extends EditorTextField {
  private final TextCompletionProvider myProvider;
  private final boolean myAutoPopup;
  private String myPlaceholder;

  public TextFieldWithCompletion(@Nullable Project project, @NotNull TextCompletionProvider provider, @NotNull String value,
                                 boolean oneLineMode, boolean autoPopup, boolean forceAutoPopup) {
    // oneLineMode and forceAutoPopup are ignored here, unlike in the platform.
    super(value, project, null);
    myProvider = provider;
    myAutoPopup = autoPopup;
  }

  public @NotNull TextCompletionProvider getCompletionProvider() { return myProvider; }

  public boolean isAutoPopup() { return myAutoPopup; }

  public void setPlaceholder(@Nullable String placeholder) { myPlaceholder = placeholder; }

  public @Nullable String getPlaceholder() { return myPlaceholder; }
}
