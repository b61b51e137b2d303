// Stand-in for the IDE platform's SimpleColoredText: text made of fragments, each with its own attributes.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class SimpleColoredText implements ColoredTextContainer {
  private final List<String> myTexts = new ArrayList<>();
  private final List<SimpleTextAttributes> myAttributes = new ArrayList<>();

  public SimpleColoredText() {
  }

  public SimpleColoredText(@NotNull String fragment, @NotNull SimpleTextAttributes attributes) {
    append(fragment, attributes);
  }

  @Override
  public void append(@NotNull String fragment, @NotNull SimpleTextAttributes attributes) {
    myTexts.add(fragment);
    myAttributes.add(attributes);
  }

  public @NotNull List<String> getTexts() { return myTexts; }

  public @NotNull List<SimpleTextAttributes> getAttributes() { return myAttributes; }

  @Override
  public void setIcon(@org.jetbrains.annotations.Nullable javax.swing.Icon icon) {
  }

  public void clear() {
    myTexts.clear();
    myAttributes.clear();
  }

  @Override
  public String toString() { return String.join("", myTexts); }

  /** The same text with the attributes set on every fragment (or only where fragments have plain attributes, when override is false). */
  public @NotNull SimpleColoredText derive(@NotNull SimpleTextAttributes attributes, boolean override) {
    SimpleColoredText result = new SimpleColoredText();
    for (int i = 0; i < myTexts.size(); i++) {
      SimpleTextAttributes own = myAttributes.get(i);
      boolean plain = own.getStyle() == SimpleTextAttributes.STYLE_PLAIN && own.getFgColor() == null;
      result.append(myTexts.get(i), override || plain ? attributes : own);
    }
    return result;
  }
}
