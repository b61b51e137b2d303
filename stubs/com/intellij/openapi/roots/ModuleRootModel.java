// Stand-in for the IDE platform's ModuleRootModel: a module's content entries, source roots and module libraries.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public interface ModuleRootModel {
  @NotNull Module getModule();

  ContentEntry @NotNull [] getContentEntries();

  @NotNull LibraryTable getModuleLibraryTable();

  default VirtualFile @NotNull [] getContentRoots() {
    List<VirtualFile> roots = new ArrayList<>();
    for (ContentEntry entry : getContentEntries()) {
      VirtualFile file = entry.getFile();
      if (file != null) roots.add(file);
    }
    return roots.toArray(VirtualFile.EMPTY_ARRAY);
  }

  default VirtualFile @NotNull [] getSourceRoots() { return getSourceRoots(true); }

  default VirtualFile @NotNull [] getSourceRoots(boolean includingTests) {
    List<VirtualFile> roots = new ArrayList<>();
    for (ContentEntry entry : getContentEntries()) {
      for (SourceFolder folder : entry.getSourceFolders()) {
        if (!includingTests && folder.isTestSource()) continue;
        VirtualFile file = folder.getFile();
        if (file != null) roots.add(file);
      }
    }
    return roots.toArray(VirtualFile.EMPTY_ARRAY);
  }
}
