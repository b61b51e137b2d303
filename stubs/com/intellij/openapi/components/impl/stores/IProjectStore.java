// Stand-in for the IDE platform's IProjectStore: where a project keeps its settings.
package com.intellij.openapi.components.impl.stores;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;

public interface IProjectStore {
  /** The project's folder. */
  @NotNull Path getProjectBasePath();

  /** The settings folder of a directory-based project (the .idea folder under the project's folder), null for a file-based one. */
  @Nullable Path getDirectoryStorePath();
}
