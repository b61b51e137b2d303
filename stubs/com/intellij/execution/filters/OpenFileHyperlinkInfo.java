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

  public @NotNull VirtualFile getVirtualFile() { return myFile; }

  public int getLine() { return myLine; }

  public int getColumn() { return myColumn; }

  @Override
  public void navigate(@NotNull Project project) { }

  @Override
  public String toString() { return myFile.getPath() + ":" + (myLine + 1); }
}
