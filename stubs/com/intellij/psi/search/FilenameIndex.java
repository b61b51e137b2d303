// Stand-in for the IDE platform's FilenameIndex: the project's files and folders by name.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.indexing.FileBasedIndex;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class FilenameIndex {
  private FilenameIndex() { }

  public static @NotNull Collection<VirtualFile> getVirtualFilesByName(@NotNull String name, @NotNull GlobalSearchScope scope) {
    Set<VirtualFile> result = new LinkedHashSet<>();
    for (VirtualFile file : FileBasedIndex.getInstance().getIndexableFiles(scope.getProject())) {
      for (VirtualFile current = file; current != null; current = current.getParent()) {
        if (current.getName().equals(name) && scope.contains(current)) result.add(current);
        if (scope.getProject() != null && current.getPath().equals(scope.getProject().getBasePath())) break;
      }
    }
    return result;
  }
}
