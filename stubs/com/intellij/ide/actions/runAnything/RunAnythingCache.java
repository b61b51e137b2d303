// Stand-in for the IDE platform's RunAnythingCache: the project's history of commands run from Run Anything.
package com.intellij.ide.actions.runAnything;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class RunAnythingCache {
  private static final Map<Project, RunAnythingCache> ourInstances = new WeakHashMap<>();
  /**
   * Not saved in this stub, unlike the platform's, which persists it.
   */
  private final State myState = new State();

  public static @NotNull RunAnythingCache getInstance(@NotNull Project project) {
    synchronized (ourInstances) {
      return ourInstances.computeIfAbsent(project, p -> new RunAnythingCache());
    }
  }

  public @NotNull State getState() { return myState; }

  public static final class State {
    private final List<String> myCommands = new ArrayList<>();

    /** The commands run, oldest first. */
    public @NotNull List<String> getCommands() { return myCommands; }
  }
}
