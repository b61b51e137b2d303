// Stand-in for the IDE platform's Library: a named set of roots added to a module.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Library {
  Library[] EMPTY_ARRAY = new Library[0];

  @Nullable String getName();

  String @NotNull [] getUrls(@NotNull OrderRootType rootType);

  VirtualFile @NotNull [] getFiles(@NotNull OrderRootType rootType);

  @Nullable LibraryTable getTable();
}
