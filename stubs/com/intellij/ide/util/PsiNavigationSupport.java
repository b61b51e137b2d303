// Stand-in for the IDE platform's PsiNavigationSupport: makes navigation targets that open a file at an offset.
package com.intellij.ide.util;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.NotNull;

public class PsiNavigationSupport {
  private static final PsiNavigationSupport INSTANCE = new PsiNavigationSupport();

  public static @NotNull PsiNavigationSupport getInstance() { return INSTANCE; }

  public @NotNull Navigatable createNavigatable(@NotNull Project project, @NotNull VirtualFile vFile, int offset) {
    return new Navigatable() {
      // The offset is ignored here; the platform places the caret there.
      @Override
      public void navigate(boolean requestFocus) { FileEditorManager.getInstance(project).openFile(vFile, requestFocus); }

      @Override
      public boolean canNavigate() { return vFile.isValid(); }

      @Override
      public boolean canNavigateToSource() { return canNavigate(); }

      @Override
      public String toString() { return vFile.getPath() + ":" + offset; }
    };
  }
}
