// Stand-in for the IDE platform's LanguageConsoleView: a console with an input area in a language (a REPL).
package com.intellij.execution.console;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public interface LanguageConsoleView extends ConsoleView {
  @NotNull Project getProject();

  /** The PSI of the input. */
  @NotNull PsiFile getFile();

  /** The file of the input. */
  @NotNull VirtualFile getVirtualFile();

  boolean isEditable();

  void setEditable(boolean editable);
}
