// Stand-in for the IDE platform's color scheme implementation: attributes and colors kept per key, falling back along the keys' fallbacks.
package com.intellij.openapi.editor.colors.impl;

import com.intellij.openapi.editor.colors.ColorKey;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class EditorColorsSchemeImpl implements EditorColorsScheme {
  private final String myName;
  private final EditorColorsScheme myParent;
  private final Map<TextAttributesKey, TextAttributes> myAttributes = new HashMap<>();
  private final Map<ColorKey, Color> myColors = new HashMap<>();

  public EditorColorsSchemeImpl(@NotNull String name, @Nullable EditorColorsScheme parent) {
    myName = name;
    myParent = parent;
  }

  @Override
  public @NotNull String getName() { return myName; }

  @Override
  public synchronized TextAttributes getAttributes(TextAttributesKey key) {
    for (TextAttributesKey k = key; k != null; k = k.getFallbackAttributeKey()) {
      TextAttributes attributes = myAttributes.get(k);
      if (attributes != null) return attributes;
    }
    if (myParent != null) return myParent.getAttributes(key);
    for (TextAttributesKey k = key; k != null; k = k.getFallbackAttributeKey()) {
      if (k.getDefaultAttributes() != null) return k.getDefaultAttributes();
    }
    return null;
  }

  @Override
  public synchronized void setAttributes(@NotNull TextAttributesKey key, TextAttributes attributes) {
    myAttributes.put(key, attributes);
  }

  @Override
  public synchronized @Nullable Color getColor(ColorKey key) {
    Color color = myColors.get(key);
    if (color != null) return color;
    if (myParent != null) return myParent.getColor(key);
    return key == null ? null : key.getDefaultColor();
  }

  @Override
  public synchronized void setColor(ColorKey key, @Nullable Color color) { myColors.put(key, color); }

  /**
   * With no parent this stub gives a fixed white, where the platform's scheme reads its background
   * from its own text attributes.
   */
  @Override
  public @NotNull Color getDefaultBackground() { return myParent != null ? myParent.getDefaultBackground() : Color.WHITE; }

  @Override
  public @NotNull Color getDefaultForeground() { return myParent != null ? myParent.getDefaultForeground() : Color.BLACK; }
}
