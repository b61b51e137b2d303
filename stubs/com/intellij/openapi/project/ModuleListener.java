// Stand-in for the IDE platform's ModuleListener: told when modules of a project are added or removed.
package com.intellij.openapi.project;

import com.intellij.openapi.module.Module;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface ModuleListener {
  default void moduleAdded(@NotNull Project project, @NotNull Module module) { }

  default void modulesAdded(@NotNull Project project, @NotNull List<? extends Module> modules) {
    for (Module module : modules) moduleAdded(project, module);
  }

  default void moduleRemoved(@NotNull Project project, @NotNull Module module) { }

  default void beforeModuleRemoved(@NotNull Project project, @NotNull Module module) { }
}
