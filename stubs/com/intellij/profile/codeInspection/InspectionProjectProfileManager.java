// Stand-in for the IDE platform's InspectionProjectProfileManager: a project's inspection profile.
package com.intellij.profile.codeInspection;

import com.intellij.codeInspection.ex.InspectionProfileImpl;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.WeakHashMap;

public class InspectionProjectProfileManager extends InspectionProfileManager {
  private static final Map<Project, InspectionProjectProfileManager> ourManagers = new WeakHashMap<>();

  protected InspectionProjectProfileManager() { }

  public static @NotNull InspectionProjectProfileManager getInstance(@NotNull Project project) {
    synchronized (ourManagers) {
      return ourManagers.computeIfAbsent(project, p -> new InspectionProjectProfileManager());
    }
  }

  /** The profile of that name; the stand-in keeps one profile per project. */
  public @NotNull InspectionProfileImpl getProfile(@NotNull String name) { return getCurrentProfile(); }
}
