// Stand-in for the IDE platform's RenameFileFix: renames the file of the problem to a given name.
package com.intellij.codeInsight.daemon.impl.quickfix;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RenameFileFix implements IntentionAction, LocalQuickFix {
  private final String myNewFileName;

  public RenameFileFix(@NotNull String newFileName) {
    myNewFileName = newFileName;
  }

  @Override
  public @NotNull String getText() {
    return "Rename file to '" + myNewFileName + "'";
  }

  @Override
  public @NotNull String getName() {
    return getText();
  }

  @Override
  public @NotNull String getFamilyName() {
    return "Rename file";
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    if (element != null) rename(element.getContainingFile());
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    return file != null && file.isValid() && file.getContainingDirectory() != null &&
           file.getContainingDirectory().findFile(myNewFileName) == null;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) {
    rename(file);
  }

  /** Renames the file on disk and refreshes its folder so that the file system sees the new name. */
  private void rename(@Nullable PsiFile file) {
    com.intellij.openapi.vfs.VirtualFile virtualFile = file != null && file.isValid() ? file.getVirtualFile() : null;
    if (virtualFile == null || !virtualFile.isInLocalFileSystem()) return;
    java.nio.file.Path path = java.nio.file.Path.of(virtualFile.getPath());
    try {
      // Unlike the platform, which saves the document and renames through the virtual file system,
      // this moves the file on disk.
      java.nio.file.Files.move(path, path.resolveSibling(myNewFileName));
    }
    catch (java.io.IOException e) {
      throw new com.intellij.util.IncorrectOperationException("cannot rename " + path + ": " + e.getMessage());
    }
    com.intellij.openapi.vfs.VirtualFile parent = virtualFile.getParent();
    if (parent != null) parent.refresh(false, false, null);
  }

  @Override
  public boolean startInWriteAction() {
    return true;
  }
}
