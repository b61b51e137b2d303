// Stand-in for the IDE platform's ModuleManager: the modules of a project; the stand-in project has one, named after it.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModuleManager {
  private static final Key<ModuleManager> KEY = new Key<>("ModuleManager");
  private final Module myModule;

  protected ModuleManager(@NotNull Project project) {
    myModule = new ProjectModule(project);
  }

  public static @NotNull ModuleManager getInstance(@NotNull Project project) {
    synchronized (ModuleManager.class) {
      ModuleManager manager = project.getUserData(KEY);
      if (manager == null) {
        manager = new ModuleManager(project);
        project.putUserData(KEY, manager);
      }
      return manager;
    }
  }

  public Module @NotNull [] getModules() { return new Module[]{myModule}; }

  public @NotNull Module @NotNull [] getSortedModules() { return getModules(); }

  public @Nullable Module findModuleByName(@NotNull String name) { return myModule.getName().equals(name) ? myModule : null; }

  private static final class ProjectModule extends UserDataHolderBase implements Module {
    private final Project myProject;

    ProjectModule(Project project) { myProject = project; }

    @Override public @NotNull String getName() { return myProject.getName(); }

    @Override public @NotNull Project getProject() { return myProject; }

    @Override public boolean isDisposed() { return myProject.isDisposed(); }

    @Override public String toString() { return "Module: '" + getName() + "'"; }
  }
}
