// Stand-in for the IDE platform's ProjectRootManagerBridge: the root manager that knows whether it is firing a roots change.
package com.intellij.workspaceModel.ide.impl.legacyBridge.project;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ex.ProjectRootManagerEx;
import org.jetbrains.annotations.NotNull;

public class ProjectRootManagerBridge extends ProjectRootManagerEx {
  private int myFiringDepth;

  public ProjectRootManagerBridge(@NotNull Project project) { super(project); }

  public boolean isFiringEvent() { return myFiringDepth > 0; }

  @Override
  public void makeRootsChange(@NotNull Runnable runnable, boolean fileTypes, boolean fireEvents) {
    myFiringDepth++;
    try {
      super.makeRootsChange(runnable, fileTypes, fireEvents);
    }
    finally {
      myFiringDepth--;
    }
  }
}
