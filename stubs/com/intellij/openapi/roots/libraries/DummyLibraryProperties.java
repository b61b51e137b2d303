// Stand-in for com.intellij.openapi.roots.libraries.DummyLibraryProperties: the properties of library kinds that have none.
package com.intellij.openapi.roots.libraries;

import org.jetbrains.annotations.NotNull;

public final class DummyLibraryProperties extends LibraryProperties<Object> {
  public static final DummyLibraryProperties INSTANCE = new DummyLibraryProperties();

  @Override
  public Object getState() { return null; }

  @Override
  public void loadState(@NotNull Object state) { }

  @Override
  public boolean equals(Object obj) { return obj instanceof DummyLibraryProperties; }

  @Override
  public int hashCode() { return 0; }
}
