// Stand-in for the IDE platform's OrderRootType: the kind of a library root (classes or sources).
package com.intellij.openapi.roots;

import org.jetbrains.annotations.NotNull;

public class OrderRootType {
  public static final OrderRootType CLASSES = new OrderRootType("CLASSES");
  public static final OrderRootType SOURCES = new OrderRootType("SOURCES");
  private final String myName;

  protected OrderRootType(@NotNull String name) { myName = name; }

  public @NotNull String name() { return myName; }

  @Override public String toString() { return myName; }
}
