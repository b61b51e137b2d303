// Stand-in for the IDE platform's OpenFileDescriptor: a place in a file (offset, or line and column) that can be opened in an editor.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.NotNull;

public class OpenFileDescriptor implements Navigatable {
  private final Project myProject;
  private final VirtualFile myFile;
  private final int myOffset;
  private final int myLine;
  private final int myColumn;

  public OpenFileDescriptor(@NotNull Project project, @NotNull VirtualFile file) {
    this(project, file, -1, -1, -1);
  }

  public OpenFileDescriptor(@NotNull Project project, @NotNull VirtualFile file, int offset) {
    this(project, file, offset, -1, -1);
  }

  public OpenFileDescriptor(@NotNull Project project, @NotNull VirtualFile file, int line, int column) {
    this(project, file, -1, line, column);
  }

  private OpenFileDescriptor(@NotNull Project project, @NotNull VirtualFile file, int offset, int line, int column) {
    myProject = project;
    myFile = file;
    myOffset = offset;
    myLine = line;
    myColumn = column;
  }

  public @NotNull Project getProject() { return myProject; }

  public @NotNull VirtualFile getFile() { return myFile; }

  public int getLine() { return myLine; }

  public int getColumn() { return myColumn; }

  /** The offset in the file: the one given, or the one of the line and column, or -1. */
  public int getOffset() {
    if (myOffset >= 0 || myLine < 0) return myOffset;
    Document document = FileDocumentManager.getInstance().getDocument(myFile);
    if (document == null || myLine >= document.getLineCount()) return -1;
    int start = document.getLineStartOffset(myLine);
    return Math.min(document.getLineEndOffset(myLine), start + Math.max(0, myColumn));
  }

  @Override
  public void navigate(boolean requestFocus) {
    FileEditorManager.getInstance(myProject).openTextEditor(this, requestFocus);
  }

  @Override
  public boolean canNavigate() { return myFile.isValid(); }

  @Override
  public boolean canNavigateToSource() { return canNavigate(); }
}
