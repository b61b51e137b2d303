// Stand-in for com.intellij.openapi.roots.libraries.PersistentLibraryKind: a library kind whose libraries carry properties.
package com.intellij.openapi.roots.libraries;

import org.jetbrains.annotations.NotNull;

public abstract class PersistentLibraryKind<P extends LibraryProperties> extends LibraryKind {
  public PersistentLibraryKind(@NotNull String kindId) { super(kindId); }

  public abstract @NotNull P createDefaultProperties();
}
