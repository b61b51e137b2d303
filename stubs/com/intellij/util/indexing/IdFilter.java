// Stand-in for the IDE platform's IdFilter: restricts index lookups to some files.
package com.intellij.util.indexing;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public abstract class IdFilter {
  public abstract boolean containsFile(@NotNull VirtualFile file);
}
