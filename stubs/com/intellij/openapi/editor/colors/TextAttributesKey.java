// Stand-in for the IDE platform's TextAttributesKey: a named highlighting key with an optional fallback key.
package com.intellij.openapi.editor.colors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class TextAttributesKey implements Comparable<TextAttributesKey> {
  public static final TextAttributesKey[] EMPTY_ARRAY = new TextAttributesKey[0];

  private static final ConcurrentMap<String, TextAttributesKey> ourRegistry = new ConcurrentHashMap<>();

  private final String myExternalName;
  private final TextAttributesKey myFallbackAttributeKey;

  private TextAttributesKey(@NotNull String externalName, @Nullable TextAttributesKey fallbackAttributeKey) {
    myExternalName = externalName;
    myFallbackAttributeKey = fallbackAttributeKey;
  }

  public static @NotNull TextAttributesKey find(@NonNls @NotNull String externalName) {
    return ourRegistry.computeIfAbsent(externalName, name -> new TextAttributesKey(name, null));
  }

  public static @NotNull TextAttributesKey createTextAttributesKey(@NonNls @NotNull String externalName) {
    return find(externalName);
  }

  public static @NotNull TextAttributesKey createTextAttributesKey(@NonNls @NotNull String externalName,
                                                                  @Nullable TextAttributesKey fallbackAttributeKey) {
    return ourRegistry.computeIfAbsent(externalName, name -> new TextAttributesKey(name, fallbackAttributeKey));
  }

  private volatile com.intellij.openapi.editor.markup.TextAttributes myDefaultAttributes;

  /** A key whose attributes, where no scheme sets them, are the given ones. */
  public static @NotNull TextAttributesKey createTextAttributesKey(@NonNls @NotNull String externalName,
                                                                  @Nullable com.intellij.openapi.editor.markup.TextAttributes defaultAttributes) {
    TextAttributesKey key = find(externalName);
    if (key.myDefaultAttributes == null) key.myDefaultAttributes = defaultAttributes;
    return key;
  }

  public @Nullable com.intellij.openapi.editor.markup.TextAttributes getDefaultAttributes() {
    return myDefaultAttributes;
  }

  public @NotNull String getExternalName() {
    return myExternalName;
  }

  public @Nullable TextAttributesKey getFallbackAttributeKey() {
    return myFallbackAttributeKey;
  }

  @Override
  public int compareTo(@NotNull TextAttributesKey key) {
    return myExternalName.compareTo(key.myExternalName);
  }

  @Override
  public String toString() {
    return myExternalName;
  }
}
