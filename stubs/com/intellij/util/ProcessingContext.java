// Stand-in for the IDE platform's ProcessingContext: values shared by the steps of one pattern match or completion.
package com.intellij.util;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

public class ProcessingContext {
  private final Map<Object, Object> myMap = new HashMap<>();

  @SuppressWarnings("unchecked")
  public <T> T get(@NotNull Key<T> key) { return (T)myMap.get(key); }

  public <T> void put(@NotNull Key<T> key, T value) { myMap.put(key, value); }

  public Object get(@NotNull Object key) { return myMap.get(key); }

  public void put(@NotNull Object key, Object value) { myMap.put(key, value); }
}
