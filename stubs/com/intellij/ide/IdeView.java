// Stand-in for the IDE platform's IdeView: the view (such as the project view) actions create files in.
package com.intellij.ide;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IdeView {
  default void selectElement(PsiElement element) { }

  PsiDirectory @NotNull [] getDirectories();

  /**
   * Several directories give null here; the platform's views ask the user to choose one.
   */
  default @Nullable PsiDirectory getOrChooseDirectory() {
    PsiDirectory[] directories = getDirectories();
    return directories.length == 1 ? directories[0] : null;
  }
}
