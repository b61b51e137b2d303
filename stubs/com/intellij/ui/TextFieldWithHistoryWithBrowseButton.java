// Stand-in for the IDE platform's TextFieldWithHistoryWithBrowseButton: a text field with history and a "..." button.
package com.intellij.ui;

import com.intellij.openapi.ui.ComponentWithBrowseButton;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TextFieldWithHistoryWithBrowseButton extends ComponentWithBrowseButton<TextFieldWithHistory> {
  public TextFieldWithHistoryWithBrowseButton() {
    super(new TextFieldWithHistory(), null);
  }

  public @NotNull String getText() {
    return getChildComponent().getText();
  }

  public void setText(@Nullable String text) {
    getChildComponent().setText(text);
  }
}
