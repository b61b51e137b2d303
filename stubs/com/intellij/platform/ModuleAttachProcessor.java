// Stand-in for the IDE platform's ModuleAttachProcessor: which module is the project's own when others are attached.
package com.intellij.platform;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ModuleAttachProcessor {
  private ModuleAttachProcessor() { }

  /** The first module of the project, the one created with it; null for a project without modules. */
  public static @Nullable Module getPrimaryModule(@NotNull Project project) {
    Module[] modules = ModuleManager.getInstance(project).getModules();
    return modules.length > 0 ? modules[0] : null;
  }
}
