// Stand-in for the IDE platform's project store helpers (com.intellij.project, file-level functions of Project.kt).
package com.intellij.project;

import com.intellij.openapi.components.impl.stores.IProjectStore;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Files;
import java.nio.file.Path;

public final class ProjectKt {
  private ProjectKt() { }

  /** The project's settings store: a project opened from a folder keeps its settings in the folder's .idea directory. */
  public static @NotNull IProjectStore getStateStore(@NotNull Project project) {
    // A new store on every call; the platform returns the project's own.
    Path base = Path.of(project.getBasePath() == null ? "." : project.getBasePath()).toAbsolutePath().normalize();
    boolean directoryBased = isDirectoryBased(project);
    return new IProjectStore() {
      @Override
      public @NotNull Path getProjectBasePath() { return base; }

      @Override
      public @Nullable Path getDirectoryStorePath() { return directoryBased ? base.resolve(Project.DIRECTORY_STORE_FOLDER) : null; }
    };
  }

  /** A project is file-based when it was opened from an .ipr file, otherwise its settings live in a folder. */
  public static boolean isDirectoryBased(@NotNull Project project) {
    String file = project.getProjectFilePath();
    return file == null || !file.endsWith(".ipr") || Files.isDirectory(Path.of(file));
  }
}
