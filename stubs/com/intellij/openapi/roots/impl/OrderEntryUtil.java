// Stand-in for the IDE platform's OrderEntryUtil: the libraries a module holds itself.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.roots.ModuleRootModel;
import com.intellij.openapi.roots.libraries.Library;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class OrderEntryUtil {
  private OrderEntryUtil() {
  }

  public static @NotNull List<Library> getModuleLibraries(@NotNull ModuleRootModel model) {
    return List.of(model.getModuleLibraryTable().getLibraries());
  }
}
