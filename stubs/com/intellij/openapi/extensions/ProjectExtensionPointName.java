// Stand-in for the IDE platform's ProjectExtensionPointName: an extension point whose extensions belong to each project.
package com.intellij.openapi.extensions;

import com.intellij.openapi.extensions.impl.ExtensionPointImpl;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class ProjectExtensionPointName<T> extends BaseExtensionPointName<T> {
  public ProjectExtensionPointName(@NotNull String name) {
    super(name);
  }

  /** The project's extensions of the point. */
  public @NotNull List<T> getExtensions(@NotNull Project project) {
    return ExtensionPointImpl.<T>get(getName(), project).getExtensionList();
  }
}
