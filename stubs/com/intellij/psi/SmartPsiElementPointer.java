// Stand-in for the IDE platform's SmartPsiElementPointer: a pointer to a PSI element that gives null once the element is gone.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SmartPsiElementPointer<E extends PsiElement> {
  @Nullable E getElement();

  @Nullable PsiFile getContainingFile();

  @NotNull Project getProject();

  default @Nullable VirtualFile getVirtualFile() {
    PsiFile file = getContainingFile();
    return file == null ? null : file.getVirtualFile();
  }

  /** The element's range in its file, or null once it is gone. */
  default @Nullable com.intellij.openapi.util.Segment getRange() {
    E element = getElement();
    return element == null ? null : element.getTextRange();
  }

  default @Nullable com.intellij.openapi.util.Segment getPsiRange() { return getRange(); }
}
