// Stand-in for the IDE platform's DynamicBundle (no language packs: the default locale's bundle).
package com.intellij;

import org.jetbrains.annotations.NotNull;

public class DynamicBundle extends AbstractBundle {
  protected DynamicBundle(@NotNull String pathToBundle) { super(pathToBundle); }

  public DynamicBundle(@NotNull Class<?> bundleClass, @NotNull String pathToBundle) { super(bundleClass, pathToBundle); }
}
