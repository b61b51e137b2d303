// Stand-in for the IDE platform's LibraryUtil: finds a module's library by name.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LibraryUtil {
  private LibraryUtil() {
  }

  public static @Nullable Library findLibrary(@NotNull Module module, @NotNull String name) {
    return ModuleRootManager.getInstance(module).getModuleLibraryTable().getLibraryByName(name);
  }
}
