// Stand-in for the IDE platform's BaseExtensionPointName: the name of an extension point.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;

public class BaseExtensionPointName<T> {
  private final String myName;

  public BaseExtensionPointName(@NotNull String name) { myName = name; }

  public @NotNull String getName() { return myName; }

  @Override
  public String toString() { return myName; }
}
