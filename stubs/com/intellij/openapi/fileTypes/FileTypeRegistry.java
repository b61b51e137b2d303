// Stand-in for the IDE platform's FileTypeRegistry: which file type a file is, answered by the registered file types.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class FileTypeRegistry {
  private static final FileTypeRegistry INSTANCE = new FileTypeRegistry();

  public static @NotNull FileTypeRegistry getInstance() { return INSTANCE; }

  public boolean isFileOfType(@NotNull VirtualFile file, @NotNull FileType type) { return getFileTypeByFile(file) == type; }

  public @NotNull FileType getFileTypeByFile(@NotNull VirtualFile file) { return FileTypeManager.getInstance().getFileTypeByFile(file); }

  public @NotNull FileType getFileTypeByFileName(@NotNull String fileName) { return FileTypeManager.getInstance().getFileTypeByFileName(fileName); }

  public @NotNull FileType getFileTypeByExtension(@NotNull String extension) { return FileTypeManager.getInstance().getFileTypeByExtension(extension); }
}
