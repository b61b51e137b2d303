/*
 * Counts how often each entry was added: usedEntries maps an entry to its count, starting at 1.
 * EMPTY_DEPENDENCY is one instance shared by all users.
 */
package com.jetbrains.php.refactoring.codesmells;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class Dependency<T> {
  Map<T, Integer> usedEntries = new HashMap<>();
  public static final Dependency<?> EMPTY_DEPENDENCY = new Dependency<>();

  public void add(@NotNull T clazz) {
    if (usedEntries.get(clazz) == null) {
      usedEntries.put(clazz, 1);
    }
    else {
      usedEntries.put(clazz, usedEntries.get(clazz) + 1);
    }
  }
}
