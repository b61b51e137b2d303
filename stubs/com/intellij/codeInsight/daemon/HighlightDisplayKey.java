// Stand-in for the IDE platform's HighlightDisplayKey: the key under which an inspection's level and state are kept in a profile.
package com.intellij.codeInsight.daemon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

public final class HighlightDisplayKey {
  private static final Map<String, HighlightDisplayKey> ourKeys = new HashMap<>();
  private static final Map<HighlightDisplayKey, String> ourDisplayNames = new HashMap<>();

  private final String myName;
  private final String myID;

  private HighlightDisplayKey(@NotNull String name, @NotNull String id) {
    myName = name;
    myID = id;
  }

  public static synchronized @Nullable HighlightDisplayKey find(@NotNull String name) { return ourKeys.get(name); }

  public static synchronized @Nullable HighlightDisplayKey findById(@NotNull String id) {
    for (HighlightDisplayKey key : ourKeys.values()) if (key.myID.equals(id)) return key;
    return null;
  }

  public static synchronized @NotNull HighlightDisplayKey findOrRegister(@NotNull String name, @NotNull String displayName) {
    HighlightDisplayKey key = ourKeys.get(name);
    if (key == null) key = register(name, displayName, name);
    return key;
  }

  public static synchronized @Nullable HighlightDisplayKey register(@NotNull String name, @NotNull String displayName, @NotNull String id) {
    // A taken name gives null silently here; the platform also logs an error.
    if (ourKeys.containsKey(name)) return null;
    HighlightDisplayKey key = new HighlightDisplayKey(name, id);
    ourKeys.put(name, key);
    ourDisplayNames.put(key, displayName);
    return key;
  }

  public static synchronized @Nullable String getDisplayNameByKey(@Nullable HighlightDisplayKey key) { return key == null ? null : ourDisplayNames.get(key); }

  public @NotNull String getID() { return myID; }

  @Override
  public String toString() { return myName; }
}
