// Stand-in for the IDE platform's HierarchyBrowserManager: the project's hierarchy view settings.
package com.intellij.ide.hierarchy;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.WeakHashMap;

public final class HierarchyBrowserManager {
  private static final Map<Project, HierarchyBrowserManager> ourInstances = new WeakHashMap<>();
  /**
   * Held in memory only; the platform service persists it.
   */
  private final State myState = new State();

  public static @NotNull HierarchyBrowserManager getInstance(@NotNull Project project) {
    synchronized (ourInstances) {
      return ourInstances.computeIfAbsent(project, p -> new HierarchyBrowserManager());
    }
  }

  public @NotNull State getState() {
    return myState;
  }

  public static final class State {
    public boolean IS_AUTOSCROLL_TO_SOURCE;
    public boolean SORT_ALPHABETICALLY;
    public boolean HIDE_CLASSES_WHERE_METHOD_NOT_IMPLEMENTED;
    public String SCOPE;
    public String EXPORT_FILE_PATH;
  }
}
