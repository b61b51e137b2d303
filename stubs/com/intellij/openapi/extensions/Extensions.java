// Stand-in for the IDE platform's Extensions: the root area of extension points.
package com.intellij.openapi.extensions;

import com.intellij.openapi.extensions.impl.ExtensionPointImpl;
import org.jetbrains.annotations.NotNull;

public final class Extensions {
  private static final Area ROOT = new Area();

  private Extensions() {
  }

  public static @NotNull Area getRootArea() { return ROOT; }

  /** The application's extension points by name. */
  public static final class Area {
    public <T> @NotNull ExtensionPointImpl<T> getExtensionPoint(@NotNull ExtensionPointName<T> name) { return name.getPoint(); }

    public <T> @NotNull ExtensionPointImpl<T> getExtensionPoint(@NotNull String name) { return ExtensionPointImpl.get(name, null); }
  }
}
