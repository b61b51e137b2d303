/*
 * Walks a PSI tree depth-first by having each element hand its children, first to last, back to
 * this same visitor, so overrides that call super keep descending. When built with
 * visitAllFileRoots, a file with several language roots is walked through all of them.
 */
package com.jetbrains.php.lang.psi.visitors;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@Deprecated
public abstract class PhpRecursiveElementVisitor extends PhpElementVisitor implements PsiRecursiveVisitor {

  private final boolean myVisitAllFileRoots;

  @Deprecated
  public PhpRecursiveElementVisitor() {
    myVisitAllFileRoots = false;
  }

  public PhpRecursiveElementVisitor(boolean visitAllFileRoots) {
    myVisitAllFileRoots = visitAllFileRoots;
  }

  @Override
  public void visitElement(@NotNull PsiElement element) {
    PsiElement child = element.getFirstChild();
    while(child != null) {
      child.accept(this);
      child = child.getNextSibling();
    }
  }

  @Override
  public void visitFile(@NotNull PsiFile file) {
    if (myVisitAllFileRoots) {
      FileViewProvider viewProvider = file.getViewProvider();
      final List<PsiFile> allFiles = viewProvider.getAllFiles();
      // The fan-out happens only for the base-language root of a view provider holding more than
      // one root. Any other file falls through to super.visitFile.
      if (allFiles.size() > 1 && file == viewProvider.getPsi(viewProvider.getBaseLanguage())) {
        for (PsiFile lFile : allFiles) {
          lFile.acceptChildren(this);
        }
        return;
      }
    }
    super.visitFile(file);
  }
}
