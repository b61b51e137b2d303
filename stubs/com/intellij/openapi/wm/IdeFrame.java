// Stand-in for the IDE platform's IdeFrame: a main window of the IDE, showing a project.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

public interface IdeFrame {
  @Nullable Project getProject();

  /** The window's root component; none by default. */
  default @Nullable javax.swing.JComponent getComponent() { return null; }
}
