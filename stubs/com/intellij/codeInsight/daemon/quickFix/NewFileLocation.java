// Stand-in for the IDE platform's NewFileLocation: where a missing file or folder of a path reference is to be created.
package com.intellij.codeInsight.daemon.quickFix;

import com.intellij.psi.PsiDirectory;
import org.jetbrains.annotations.NotNull;

public class NewFileLocation {
  private final PsiDirectory myDirectory;
  private final String[] mySubPath;
  private final String myNewFileName;

  /** The folder that exists, the folders to create below it in order, then the name of the new file or folder. */
  public NewFileLocation(@NotNull PsiDirectory directory, String @NotNull [] subPath, @NotNull String newFileName) {
    myDirectory = directory;
    mySubPath = subPath;
    myNewFileName = newFileName;
  }

  public @NotNull PsiDirectory getDirectory() { return myDirectory; }

  public String @NotNull [] getSubPath() { return mySubPath; }

  public @NotNull String getNewFileName() { return myNewFileName; }
}
