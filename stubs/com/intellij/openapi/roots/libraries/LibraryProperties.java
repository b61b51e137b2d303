// Stand-in for com.intellij.openapi.roots.libraries.LibraryProperties: the persisted properties of a library of some kind.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.components.PersistentStateComponent;

public abstract class LibraryProperties<T> implements PersistentStateComponent<T> {
  @Override
  public abstract boolean equals(Object obj);

  @Override
  public abstract int hashCode();
}
