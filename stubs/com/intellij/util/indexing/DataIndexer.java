// Stand-in for the IDE platform's DataIndexer: maps an input to the index's keys and values.
package com.intellij.util.indexing;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

@FunctionalInterface
public interface DataIndexer<Key, Value, Data> {
  @NotNull Map<Key, Value> map(@NotNull Data inputData);
}
