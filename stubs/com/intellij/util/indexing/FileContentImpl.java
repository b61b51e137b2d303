// Stand-in for the IDE platform's FileContentImpl: the FileContent of a file on disk or of a given text.
package com.intellij.util.indexing;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class FileContentImpl extends UserDataHolderBase implements FileContent {
  private final Project myProject;
  private final VirtualFile myFile;
  private final FileType myFileType;
  private final String myFileName;
  private CharSequence myText;
  private PsiFile myPsiFile;

  private FileContentImpl(Project project, @NotNull VirtualFile file, @NotNull FileType fileType, @NotNull String fileName,
                          CharSequence text) {
    myProject = project;
    myFile = file;
    myFileType = fileType;
    myFileName = fileName;
    myText = text;
  }

  public static @NotNull FileContent createByFile(@NotNull VirtualFile file, @NotNull Project project, @NotNull FileType fileType) {
    return new FileContentImpl(project, file, fileType, file.getName(), null);
  }

  /** A PSI file of the file type parsed from the text (the file's own PSI is left as it is). */
  public static @Nullable PsiFile createFileFromText(@NotNull Project project, @NotNull CharSequence text, @NotNull FileType fileType,
                                                     @NotNull VirtualFile file, @NotNull String fileName) {
    return com.intellij.psi.PsiFileFactory.getInstance(project).createFileFromText(fileName, fileType, text);
  }

  @Override
  public @NotNull VirtualFile getFile() { return myFile; }

  @Override
  public @NotNull String getFileName() { return myFileName; }

  @Override
  public @NotNull FileType getFileType() { return myFileType; }

  @Override
  public Project getProject() { return myProject; }

  @Override
  public byte @NotNull [] getContent() { return getContentAsText().toString().getBytes(StandardCharsets.UTF_8); }

  @Override
  public @NotNull CharSequence getContentAsText() {
    if (myText == null) {
      try {
        myText = new String(myFile.contentsToByteArray(), myFile.getCharset());
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return myText;
  }

  /** The PSI of the file as the project's PSI manager builds it. */
  @Override
  public @NotNull PsiFile getPsiFile() {
    if (myPsiFile == null) {
      myPsiFile = PsiManager.getInstance(myProject).findFile(myFile);
      if (myPsiFile == null) throw new IllegalStateException("no PSI for " + myFile.getPath());
    }
    return myPsiFile;
  }
}
