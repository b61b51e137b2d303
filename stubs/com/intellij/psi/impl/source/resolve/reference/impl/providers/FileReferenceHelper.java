// Stand-in for the IDE platform's FileReferenceHelper (EP psi.fileReferenceHelper): tells the folders file paths written in a file are resolved against.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class FileReferenceHelper {
  public static final ExtensionPointName<FileReferenceHelper> EP_NAME = ExtensionPointName.create("com.intellij.psi.fileReferenceHelper");

  /** Quick fixes offered for a path that does not resolve. */
  public @NotNull List<? extends LocalQuickFix> registerFixes(@NotNull FileReference reference) {
    return Collections.emptyList();
  }

  public @Nullable PsiFileSystemItem getPsiFileSystemItem(@NotNull Project project, @NotNull VirtualFile file) {
    PsiManager manager = PsiManager.getInstance(project);
    return file.isDirectory() ? manager.findDirectory(file) : manager.findFile(file);
  }

  /** The folders the paths written in the file are resolved against. */
  public @NotNull Collection<PsiFileSystemItem> getContexts(@NotNull Project project, @NotNull VirtualFile file) {
    return Collections.emptyList();
  }

  /** True when this helper is the one for paths written in the file. */
  public abstract boolean isMine(@NotNull Project project, @NotNull VirtualFile file);

  public boolean isFallback() { return false; }
}
