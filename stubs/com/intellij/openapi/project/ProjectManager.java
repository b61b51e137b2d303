// Stand-in for the IDE platform's ProjectManager: the projects the host has opened.
package com.intellij.openapi.project;

import com.intellij.openapi.project.impl.ProjectImpl;
import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectManager {
  private static final ProjectManager INSTANCE = new ProjectManager();
  private final List<Project> myOpenProjects = new CopyOnWriteArrayList<>();
  private Project myDefaultProject;

  public static @NotNull ProjectManager getInstance() { return INSTANCE; }

  public Project @NotNull [] getOpenProjects() { return myOpenProjects.toArray(new Project[0]); }

  public synchronized @NotNull Project getDefaultProject() {
    if (myDefaultProject == null) myDefaultProject = new ProjectImpl(null, "Default");
    return myDefaultProject;
  }

  /** Opens the folder as a project, as the host does for the folder given on its command line. */
  public @NotNull Project loadAndOpenProject(@NotNull Path folder) {
    Project project = new ProjectImpl(folder, folder.getFileName() == null ? "project" : folder.getFileName().toString());
    myOpenProjects.add(project);
    return project;
  }

  public boolean closeAndDispose(@NotNull Project project) {
    myOpenProjects.remove(project);
    project.dispose();
    return true;
  }
}
