// Stand-in for the IDE platform's SyntaxHighlighterBase: helpers for building token-to-key maps.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

public abstract class SyntaxHighlighterBase implements SyntaxHighlighter {
  protected static final TextAttributesKey[] EMPTY = TextAttributesKey.EMPTY_ARRAY;

  public static TextAttributesKey @NotNull [] pack(@Nullable TextAttributesKey key) {
    return key == null ? EMPTY : new TextAttributesKey[]{key};
  }

  public static TextAttributesKey @NotNull [] pack(@Nullable TextAttributesKey key1, @Nullable TextAttributesKey key2) {
    if (key1 == null) return pack(key2);
    if (key2 == null) return pack(key1);
    return new TextAttributesKey[]{key1, key2};
  }

  public static TextAttributesKey @NotNull [] pack(TextAttributesKey @NotNull [] base, @Nullable TextAttributesKey key) {
    if (key == null) return base;
    TextAttributesKey[] result = new TextAttributesKey[base.length + 1];
    System.arraycopy(base, 0, result, 0, base.length);
    result[base.length] = key;
    return result;
  }

  public static TextAttributesKey @NotNull [] pack(TextAttributesKey @NotNull [] base, TextAttributesKey @NotNull [] more) {
    TextAttributesKey[] result = new TextAttributesKey[base.length + more.length];
    System.arraycopy(base, 0, result, 0, base.length);
    System.arraycopy(more, 0, result, base.length, more.length);
    return result;
  }

  public static void fillMap(@NotNull Map<IElementType, TextAttributesKey> map, @NotNull TokenSet keys, TextAttributesKey value) {
    for (IElementType type : keys.getTypes()) {
      map.put(type, value);
    }
  }

  public static void safeMap(@NotNull Map<IElementType, TextAttributesKey> map, @NotNull TokenSet keys, TextAttributesKey value) {
    for (IElementType type : keys.getTypes()) {
      TextAttributesKey old = map.put(type, value);
      if (old != null && !old.equals(value)) {
        throw new IllegalStateException("Attributes already set for " + type);
      }
    }
  }
}
