// Stand-in for the IDE platform's AnnotationSession: the file being annotated in one pass, with data shared by the pass.
package com.intellij.lang.annotation;

import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public class AnnotationSession extends UserDataHolderBase {
  private final PsiFile myFile;

  public AnnotationSession(@NotNull PsiFile file) { myFile = file; }

  public @NotNull PsiFile getFile() { return myFile; }
}
