// Stand-in for the IDE platform's ListSeparator: a separator line (with optional text) above a popup item.
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.Nullable;

public class ListSeparator {
  private final String myText;

  public ListSeparator() {
    this("");
  }

  public ListSeparator(@Nullable String text) {
    myText = text;
  }

  public String getText() {
    return myText;
  }
}
