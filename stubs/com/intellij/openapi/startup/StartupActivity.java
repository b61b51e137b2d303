// Stand-in for the IDE platform's StartupActivity: work run once a project is open.
package com.intellij.openapi.startup;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface StartupActivity {
  ExtensionPointName<StartupActivity> POST_STARTUP_ACTIVITY = ExtensionPointName.create("com.intellij.postStartupActivity");
  ExtensionPointName<StartupActivity> BACKGROUND_POST_STARTUP_ACTIVITY = ExtensionPointName.create("com.intellij.backgroundPostStartupActivity");

  void runActivity(@NotNull Project project);

  /** A startup activity that may run while indexes are not ready. */
  interface DumbAware extends StartupActivity, com.intellij.openapi.project.DumbAware {
  }

  /** A startup activity run in the background. */
  interface Background extends StartupActivity, com.intellij.openapi.project.DumbAware {
  }
}
