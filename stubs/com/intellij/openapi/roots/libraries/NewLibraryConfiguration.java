// Stand-in for com.intellij.openapi.roots.libraries.NewLibraryConfiguration: what a "new library" action creates (name, kind, properties).
package com.intellij.openapi.roots.libraries;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NewLibraryConfiguration {
  private final String myDefaultLibraryName;
  private final LibraryType<?> myLibraryType;
  private final LibraryProperties myProperties;

  protected NewLibraryConfiguration(@NotNull String defaultLibraryName) { this(defaultLibraryName, null, null); }

  protected NewLibraryConfiguration(@NotNull String defaultLibraryName, @Nullable LibraryType<?> libraryType,
                                    @Nullable LibraryProperties properties) {
    myDefaultLibraryName = defaultLibraryName;
    myLibraryType = libraryType;
    myProperties = properties;
  }

  public @NotNull String getDefaultLibraryName() { return myDefaultLibraryName; }

  public @Nullable LibraryType<?> getLibraryType() { return myLibraryType; }

  public @Nullable LibraryProperties getProperties() { return myProperties; }
}
