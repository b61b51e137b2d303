// Stand-in for the IDE platform's TodoIndexEntry: a TODO pattern, the key of the TODO index.
package com.intellij.psi.impl.cache.impl.todo;

import org.jetbrains.annotations.NotNull;

public final class TodoIndexEntry {
  public final String pattern;
  public final boolean caseSensitive;

  public TodoIndexEntry(@NotNull String pattern, boolean caseSensitive) {
    this.pattern = pattern;
    this.caseSensitive = caseSensitive;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TodoIndexEntry && ((TodoIndexEntry)o).pattern.equals(pattern) && ((TodoIndexEntry)o).caseSensitive == caseSensitive;
  }

  @Override
  public int hashCode() { return pattern.hashCode() * 31 + (caseSensitive ? 1 : 0); }

  @Override
  public String toString() { return pattern + (caseSensitive ? " (case-sensitive)" : ""); }
}
