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
    // Only listeners added for this project are asked; the platform also publishes closing events
    // to ProjectManager.TOPIC subscribers.
    java.util.List<ProjectManagerListener> listeners = myProjectListeners.getOrDefault(project, java.util.List.of());
    for (ProjectManagerListener listener : listeners) {
      if (!listener.canCloseProject(project)) return false;
    }
    for (ProjectManagerListener listener : listeners) listener.projectClosing(project);
    myOpenProjects.remove(project);
    project.dispose();
    for (ProjectManagerListener listener : listeners) listener.projectClosed(project);
    myProjectListeners.remove(project);
    return true;
  }

  private final java.util.Map<Project, java.util.List<ProjectManagerListener>> myProjectListeners = new java.util.concurrent.ConcurrentHashMap<>();

  public void addProjectManagerListener(@NotNull Project project, @NotNull ProjectManagerListener listener) {
    myProjectListeners.computeIfAbsent(project, p -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(listener);
  }

  public void removeProjectManagerListener(@NotNull Project project, @NotNull ProjectManagerListener listener) {
    java.util.List<ProjectManagerListener> listeners = myProjectListeners.get(project);
    if (listeners != null) listeners.remove(listener);
  }
}
