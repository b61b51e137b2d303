// Stand-in for the IDE platform's CharTableImpl: keeps one copy of each distinct token text.
package com.intellij.psi.impl.source;

import com.intellij.util.CharTable;
import org.jetbrains.annotations.NotNull;

import java.util.concurrent.ConcurrentHashMap;

public class CharTableImpl implements CharTable {
  private final ConcurrentHashMap<String, String> myEntries = new ConcurrentHashMap<>();

  @Override
  public @NotNull CharSequence intern(@NotNull CharSequence text) {
    String key = text.toString();
    return myEntries.computeIfAbsent(key, k -> k);
  }
}
