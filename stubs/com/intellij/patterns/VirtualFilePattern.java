// Stand-in for the IDE platform's VirtualFilePattern: tests on virtual files.
package com.intellij.patterns;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class VirtualFilePattern extends ObjectPattern<VirtualFile, VirtualFilePattern> {
  protected VirtualFilePattern() {
    super(VirtualFile.class);
  }

  public @NotNull VirtualFilePattern withName(@NotNull String name) {
    return withTest("withName", (file, context) -> name.equals(file.getName()));
  }

  public @NotNull VirtualFilePattern withName(@NotNull ElementPattern<String> namePattern) {
    return withTest("withName", (file, context) -> namePattern.accepts(file.getName(), context));
  }

  public @NotNull VirtualFilePattern ofType(@NotNull com.intellij.openapi.fileTypes.FileType type) {
    return withTest("ofType", (file, context) -> com.intellij.openapi.fileTypes.FileTypeRegistry.getInstance().isFileOfType(file, type));
  }

  public @NotNull VirtualFilePattern withExtension(@NotNull String @NotNull ... extensions) {
    return withTest("withExtension", (file, context) -> {
      for (String extension : extensions) {
        if (extension.equals(file.getExtension())) return true;
      }
      return false;
    });
  }
}
