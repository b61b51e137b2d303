// Stand-in for the IDE platform's SyntheticLibrary: a library of roots that a plug-in adds to a project.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.Set;

public abstract class SyntheticLibrary {
  public abstract @NotNull Collection<VirtualFile> getSourceRoots();

  public @NotNull Collection<VirtualFile> getBinaryRoots() { return Set.of(); }

  public @NotNull Set<VirtualFile> getExcludedRoots() { return Set.of(); }

  @Override
  public abstract boolean equals(Object o);

  @Override
  public abstract int hashCode();
}
