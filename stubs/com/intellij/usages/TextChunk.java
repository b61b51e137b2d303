// Stand-in for the IDE platform's TextChunk: a piece of usage text with its attributes.
package com.intellij.usages;

import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.ui.SimpleTextAttributes;
import org.jetbrains.annotations.NotNull;

public class TextChunk {
  public static final TextChunk[] EMPTY_ARRAY = new TextChunk[0];

  private final TextAttributes myAttributes;
  private final String myText;

  public TextChunk(@NotNull TextAttributes attributes, @NotNull String text) {
    myAttributes = attributes;
    myText = text;
  }

  public @NotNull TextAttributes getAttributes() { return myAttributes; }

  public @NotNull String getText() { return myText; }

  public @NotNull SimpleTextAttributes getSimpleAttributesIgnoreBackground() {
    return SimpleTextAttributes.fromTextAttributes(myAttributes);
  }

  @Override
  public String toString() { return myText; }
}
