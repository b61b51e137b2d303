// Stand-in for the IDE platform's Namer: reads and changes the name of an item in a named-items list.
package com.intellij.openapi.ui;

public interface Namer<T> {
  String getName(T item);

  boolean canRename(T item);

  void setName(T item, String name);
}
