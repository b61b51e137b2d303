// Stand-in for the IDE platform's LocalHistory: this host keeps no local history, so a label is only written to the log.
package com.intellij.history;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class LocalHistory {
  private static final Logger LOG = Logger.getInstance(LocalHistory.class);
  private static final LocalHistory ourInstance = new LocalHistory();

  public static @NotNull LocalHistory getInstance() { return ourInstance; }

  /** Marks the current state of the project with a label, as a build or a refactoring does before it changes files. */
  public void putSystemLabel(@NotNull Project project, @NotNull String name) {
    LOG.info("Local history label for " + project.getName() + ": " + name);
  }
}
