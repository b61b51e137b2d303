// Stand-in for the IDE platform's ProjectLevelVcsManager: a project's version control settings (here, its folder mappings).
package com.intellij.openapi.vcs;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

@Service(Service.Level.PROJECT)
public final class ProjectLevelVcsManager {
  private List<VcsDirectoryMapping> myMappings = new ArrayList<>();

  public ProjectLevelVcsManager(@NotNull Project project) { }

  public static @NotNull ProjectLevelVcsManager getInstance(@NotNull Project project) {
    return project.getService(ProjectLevelVcsManager.class);
  }

  public synchronized @NotNull List<VcsDirectoryMapping> getDirectoryMappings() { return new ArrayList<>(myMappings); }

  public synchronized void setDirectoryMappings(@NotNull List<VcsDirectoryMapping> mappings) { myMappings = new ArrayList<>(mappings); }
}
