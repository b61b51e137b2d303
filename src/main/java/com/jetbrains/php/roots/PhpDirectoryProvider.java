/*
 * Contract for suggesting directory paths for a namespace. Implementers supply the three-argument
 * form, and the four-argument form delegates to it unless overridden.
 */
package com.jetbrains.php.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpDirectoryProvider {
  @NotNull
  List<String> suggestDirectories(@NotNull Project project,
                                  @NotNull VirtualFile modulesRootPath,
                                  @NotNull String selectedNamespaceName);

  @NotNull
  default List<String> suggestDirectories(@NotNull Project project,
                                          @NotNull String toNamespaceName,
                                          @NotNull VirtualFile fromDir,
                                          @Nullable String fromNamespace) {
    // The default ignores fromNamespace and passes fromDir as the modules root. Implementations
    // that need the source namespace must override this form.
    return suggestDirectories(project, fromDir, toNamespaceName);
  }
}
