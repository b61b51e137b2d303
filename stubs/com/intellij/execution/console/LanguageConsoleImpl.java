// Stand-in for the IDE platform's LanguageConsoleImpl: a console whose input is an in-memory file of the console's language.
package com.intellij.execution.console;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.function.BiFunction;

public class LanguageConsoleImpl extends ConsoleViewImpl implements LanguageConsoleView {
  private final LightVirtualFile myVirtualFile;
  private final PsiFile myFile;
  private volatile boolean myEditable = true;

  public LanguageConsoleImpl(@NotNull Project project, @NotNull String title,
                             @NotNull BiFunction<? super VirtualFile, ? super Project, ? extends PsiFile> psiFileFactory) {
    super(project, false);
    myVirtualFile = new LightVirtualFile(title, "");
    myFile = psiFileFactory.apply(myVirtualFile, project);
  }

  @Override
  public @NotNull PsiFile getFile() { return myFile; }

  @Override
  public @NotNull VirtualFile getVirtualFile() { return myVirtualFile; }

  @Override
  public boolean isEditable() { return myEditable; }

  /**
   * Only a flag here; the platform's console also locks its input editor.
   */
  @Override
  public void setEditable(boolean editable) { myEditable = editable; }
}
