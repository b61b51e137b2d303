// Stand-in for the IDE platform's RefFileImpl: the reference graph node of a file.
package com.intellij.codeInspection.reference;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public class RefFileImpl extends RefElementImpl implements RefFile {
  public RefFileImpl(PsiFile file, @NotNull RefManager manager) {
    super(file, manager);
  }

  @Override
  public PsiFile getPsiElement() { return (PsiFile)super.getPsiElement(); }

  @Override
  public void accept(@NotNull RefVisitor visitor) { visitor.visitFile(this); }

  @Override
  public @NotNull String getQualifiedName() {
    PsiFile file = getPsiElement();
    return file != null && file.getVirtualFile() != null ? file.getVirtualFile().getPath() : getName();
  }
}
