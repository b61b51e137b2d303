// Stand-in for the IDE platform's NamedLibraryElement: a library (or SDK) of the project as the project view shows it: its name and roots.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class NamedLibraryElement {
  private final String myName;
  private final List<VirtualFile> myRoots;

  public NamedLibraryElement(@NotNull String name, @NotNull List<VirtualFile> roots) {
    myName = name;
    myRoots = List.copyOf(roots);
  }

  public @NotNull String getName() { return myName; }

  public @NotNull List<VirtualFile> getRoots() { return myRoots; }
}
