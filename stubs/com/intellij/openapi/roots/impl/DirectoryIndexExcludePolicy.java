// Stand-in for the IDE platform's DirectoryIndexExcludePolicy: an extension that names more folders excluded from a project.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.extensions.ProjectExtensionPointName;
import org.jetbrains.annotations.NotNull;

public interface DirectoryIndexExcludePolicy {
  ProjectExtensionPointName<DirectoryIndexExcludePolicy> EP_NAME = new ProjectExtensionPointName<>("com.intellij.directoryIndexExcludePolicy");

  /** The URLs of the excluded folders. */
  default String @NotNull [] getExcludeUrlsForProject() { return new String[0]; }
}
