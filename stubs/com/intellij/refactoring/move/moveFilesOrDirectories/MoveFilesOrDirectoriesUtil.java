// Stand-in for the IDE platform's MoveFilesOrDirectoriesUtil: moves a file into another folder (here: written anew there, then deleted where it was).
package com.intellij.refactoring.move.moveFilesOrDirectories;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class MoveFilesOrDirectoriesUtil {
  private MoveFilesOrDirectoriesUtil() { }

  /** Moves the file into the folder, keeping its name; a file of that name already there is an error. */
  public static void doMoveFile(@NotNull PsiFile file, @NotNull PsiDirectory newDirectory) throws IncorrectOperationException {
    VirtualFile source = file.getVirtualFile();
    if (source == null) throw new IncorrectOperationException("the file has no place on disk: " + file.getName());
    VirtualFile targetDirectory = newDirectory.getVirtualFile();
    if (targetDirectory.equals(source.getParent())) return;
    if (targetDirectory.findChild(source.getName()) != null) {
      throw new IncorrectOperationException("a file named " + source.getName() + " already exists in " + targetDirectory.getPath());
    }
    Document document = PsiDocumentManager.getInstance(file.getProject()).getCachedDocument(file);
    String text = document != null ? document.getText() : file.getText();
    try {
      // A new file gets the text as UTF-8; the platform instead moves the same VirtualFile.
      VirtualFile target = targetDirectory.createChildData(MoveFilesOrDirectoriesUtil.class, source.getName());
      target.setBinaryContent(text.getBytes(StandardCharsets.UTF_8));
      source.delete(MoveFilesOrDirectoriesUtil.class);
    }
    catch (IOException e) {
      throw new IncorrectOperationException(e.getMessage());
    }
  }
}
