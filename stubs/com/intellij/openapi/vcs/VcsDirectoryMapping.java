// Stand-in for the IDE platform's VcsDirectoryMapping: which version control system a folder is under.
package com.intellij.openapi.vcs;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public class VcsDirectoryMapping {
  private final String myDirectory;
  private final String myVcs;

  public VcsDirectoryMapping(@NotNull String directory, @NotNull String vcs) {
    myDirectory = directory;
    myVcs = vcs;
  }

  public @NotNull String getDirectory() { return myDirectory; }

  public @NotNull String getVcs() { return myVcs; }

  @Override
  public boolean equals(Object o) {
    return o instanceof VcsDirectoryMapping && ((VcsDirectoryMapping)o).myDirectory.equals(myDirectory) && ((VcsDirectoryMapping)o).myVcs.equals(myVcs);
  }

  @Override
  public int hashCode() { return Objects.hash(myDirectory, myVcs); }

  @Override
  public String toString() { return myDirectory + " -> " + myVcs; }
}
