// Stand-in for the IDE platform's ProjectOpenProcessor extension (opens a file or folder as a project).
package com.intellij.projectImport;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class ProjectOpenProcessor {
  public static final ExtensionPointName<ProjectOpenProcessor> EXTENSION_POINT_NAME = ExtensionPointName.create("com.intellij.projectOpenProcessor");

  public abstract String getName();

  public abstract boolean canOpenProject(VirtualFile file);

  public boolean isStrongProjectInfoHolder() { return false; }

  public Project doOpenProject(VirtualFile virtualFile, Project projectToClose, boolean forceOpenInNewFrame) { return null; }
}
