// Stand-in for the IDE platform's own LinkedHashMap: a map that keeps insertion order.
package com.intellij.util.containers.hash;

public class LinkedHashMap<K, V> extends java.util.LinkedHashMap<K, V> {
  public LinkedHashMap() { }

  public LinkedHashMap(int capacity) { super(capacity); }

  public LinkedHashMap(int capacity, boolean accessOrder) { super(capacity, 0.75f, accessOrder); }
}
