// Stand-in for the IDE platform's TextComponentAccessors: text accessors of the platform's own text components.
package com.intellij.openapi.ui;

import com.intellij.ui.TextFieldWithHistory;

public final class TextComponentAccessors {
  private TextComponentAccessors() {
  }

  public static final TextComponentAccessor<TextFieldWithHistory> TEXT_FIELD_WITH_HISTORY_WHOLE_TEXT = new TextComponentAccessor<>() {
    @Override
    public String getText(TextFieldWithHistory component) { return component.getText(); }

    @Override
    public void setText(TextFieldWithHistory component, String text) { component.setText(text); }
  };
}
