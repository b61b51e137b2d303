// Stand-in for the IDE platform's OrderedSet: a set that keeps the order items were added in.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

public class OrderedSet<T> extends LinkedHashSet<T> {
  public OrderedSet() { }

  public OrderedSet(Collection<? extends T> collection) { super(collection); }

  /**
   * Copies the whole set on each call, unlike the platform's OrderedSet, which is list-backed.
   */
  public T get(int index) { return new ArrayList<>(this).get(index); }
}
