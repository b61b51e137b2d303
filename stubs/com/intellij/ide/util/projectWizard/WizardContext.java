// Stand-in for the IDE platform's WizardContext: what the new-project wizard knows while it runs (the project it adds to, if any).
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

public class WizardContext {
  private final Project myProject;

  public WizardContext(@Nullable Project project) { myProject = project; }

  /** The project a module is added to; null when a new project is created. */
  public @Nullable Project getProject() { return myProject; }
}
