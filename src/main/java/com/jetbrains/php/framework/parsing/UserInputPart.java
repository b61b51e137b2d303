package com.jetbrains.php.framework.parsing;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * One token of the text typed after a command-line tool's command: an option or a positional
 * parameter.
 */
public abstract class UserInputPart {
  @NotNull
  private final String text;

  protected UserInputPart(String text) {
    // Null text is stored as "", so a null token and an empty one are equal.
    this.text = text != null ? text : "";
  }

  @NotNull
  public String getText() {
    return text;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Parts of different subclasses are never equal, even with the same text.
    if (o == null || getClass() != o.getClass()) return false;
    return text.equals(((UserInputPart)o).text);
  }

  @Override
  public int hashCode() {
    return text.hashCode();
  }

  @NonNls
  @Override
  public String toString() {
    return getClass().getSimpleName() + "{text='" + text + "'}";
  }
}
