// Stand-in for the IDE platform's SmartHashSet: a hash set (the platform's saves memory for small sizes).
package com.intellij.util.containers;

import java.util.Collection;
import java.util.HashSet;

public class SmartHashSet<T> extends HashSet<T> {
  public SmartHashSet() { }

  public SmartHashSet(int initialCapacity) { super(initialCapacity); }

  public SmartHashSet(Collection<? extends T> collection) { super(collection); }
}
