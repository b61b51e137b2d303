// Stand-in for the IDE platform's FileIconProvider: gives the icon of a file (descriptor extension fileIconProvider).
package com.intellij.ide;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public interface FileIconProvider {
  @Nullable Icon getIcon(@NotNull VirtualFile file, int flags, @Nullable Project project);
}
