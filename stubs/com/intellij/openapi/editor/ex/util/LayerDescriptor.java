// Stand-in for the IDE platform's LayerDescriptor: the highlighter of a layer of a layered editor highlighter.
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LayerDescriptor {
  private final SyntaxHighlighter myLayerHighlighter;
  private final String myTokenSeparator;
  private final TextAttributesKey myBackground;

  public LayerDescriptor(@NotNull SyntaxHighlighter layerHighlighter, @NotNull String tokenSeparator) {
    this(layerHighlighter, tokenSeparator, null);
  }

  public LayerDescriptor(@NotNull SyntaxHighlighter layerHighlighter, @NotNull String tokenSeparator, @Nullable TextAttributesKey background) {
    myLayerHighlighter = layerHighlighter;
    myTokenSeparator = tokenSeparator;
    myBackground = background;
  }

  public @NotNull SyntaxHighlighter getLayerHighlighter() {
    return myLayerHighlighter;
  }

  public @NotNull String getTokenSeparator() {
    return myTokenSeparator;
  }

  public @Nullable TextAttributesKey getBackgroundKey() {
    return myBackground;
  }
}
