// Stand-in for the IDE platform's OpenFileHyperlinkInfo: a console link to a line of a file.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class OpenFileHyperlinkInfo implements HyperlinkInfo {
  private final Project myProject;
  private final VirtualFile myFile;
  private final int myLine;
  private final int myColumn;

  public OpenFileHyperlinkInfo(@NotNull Project project, @NotNull VirtualFile file, int line) { this(project, file, line, 0); }

  public OpenFileHyperlinkInfo(@NotNull Project project, @NotNull VirtualFile file, int line, int column) {
    myProject = project;
    myFile = file;
    myLine = line;
    myColumn = column;
  }

  /** A link to the place the descriptor names (its line and column; line 0 when it names an offset only). */
  public OpenFileHyperlinkInfo(@NotNull com.intellij.openapi.fileEditor.OpenFileDescriptor descriptor) {
    this(descriptor.getProject(), descriptor.getFile(), Math.max(descriptor.getLine(), 0), Math.max(descriptor.getColumn(), 0));
  }

  public @NotNull VirtualFile getVirtualFile() { return myFile; }

  public int getLine() { return myLine; }

  public int getColumn() { return myColumn; }

  @Override
  public void navigate(@NotNull Project project) {
    new com.intellij.openapi.fileEditor.OpenFileDescriptor(project, myFile, myLine, myColumn).navigate(true);
  }

  @Override
  public String toString() { return myFile.getPath() + ":" + (myLine + 1); }
}
