// Stand-in for the IDE platform's ContentIterator: visits the files of a project's content; false stops.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface ContentIterator {
  boolean processFile(@NotNull VirtualFile fileOrDir);
}
