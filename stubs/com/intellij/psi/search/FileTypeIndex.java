// Stand-in for the IDE platform's FileTypeIndex: the project's files by file type.
package com.intellij.psi.search;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.indexing.FileBasedIndex;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class FileTypeIndex {
  private FileTypeIndex() { }

  public static @NotNull Collection<VirtualFile> getFiles(@NotNull FileType fileType, @NotNull GlobalSearchScope scope) {
    List<VirtualFile> result = new ArrayList<>();
    for (VirtualFile file : FileBasedIndex.getInstance().getIndexableFiles(scope.getProject())) {
      if (scope.contains(file) && FileTypeManager.getInstance().getFileTypeByFile(file).getName().equals(fileType.getName())) {
        result.add(file);
      }
    }
    return result;
  }

  public static boolean containsFileOfType(@NotNull FileType type, @NotNull GlobalSearchScope scope) {
    return !getFiles(type, scope).isEmpty();
  }
}
