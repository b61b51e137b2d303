// Stand-in for com.intellij.ide.macro.ProjectFileDirMacro: $ProjectFileDir$, the project's directory.
package com.intellij.ide.macro;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProjectFileDirMacro extends Macro {
  @Override
  public @NotNull String getName() { return "ProjectFileDir"; }

  @Override
  public @NotNull String getDescription() { return "Project file directory"; }

  @Override
  public @Nullable String expand(@NotNull DataContext dataContext) {
    Project project = dataContext.getData(CommonDataKeys.PROJECT);
    String basePath = project != null ? project.getBasePath() : null;
    return basePath != null ? FileUtil.toSystemDependentName(basePath) : null;
  }
}
