// Stand-in for the IDE platform's DynamicBundle (no language packs: the default locale's bundle).
package com.intellij;

import org.jetbrains.annotations.NotNull;

public class DynamicBundle extends AbstractBundle {
  protected DynamicBundle(@NotNull String pathToBundle) { super(pathToBundle); }

  public DynamicBundle(@NotNull Class<?> bundleClass, @NotNull String pathToBundle) { super(bundleClass, pathToBundle); }

  /** The resource bundle at the path, read with the class's class loader. */
  public static @NotNull java.util.ResourceBundle getBundle(@NotNull String path, @NotNull Class<?> bundleClass) {
    // Always the root locale here; the platform picks a bundle by language.
    return java.util.ResourceBundle.getBundle(path, java.util.Locale.ROOT, bundleClass.getClassLoader());
  }
}
