// Stand-in for the IDE platform's VfsUtil: helpers over virtual files.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class VfsUtil extends VfsUtilCore {
  /** The folder at the path, made (with its parents) when missing. */
  public static @Nullable VirtualFile createDirectoryIfMissing(@NotNull String directoryPath) throws IOException {
    Files.createDirectories(Path.of(directoryPath));
    return LocalFileSystem.getInstance().refreshAndFindFileByPath(directoryPath);
  }

  public static @Nullable VirtualFile findFileByIoFile(@NotNull java.io.File file, boolean refreshIfNeeded) {
    return LocalFileSystem.getInstance().findFileByIoFile(file);
  }

  public static @NotNull String loadText(@NotNull VirtualFile file) throws IOException { return new String(file.contentsToByteArray(), file.getCharset()); }

  public static void saveText(@NotNull VirtualFile file, @NotNull String text) throws IOException { file.setBinaryContent(text.getBytes(file.getCharset())); }

  /** The file a file: URL names, or null (other kinds of URL are not files of the disk). */
  public static @Nullable VirtualFile findFileByURL(@NotNull java.net.URL url) {
    if (!"file".equals(url.getProtocol())) return null;
    try {
      return LocalFileSystem.getInstance().findFileByNioFile(Path.of(url.toURI()));
    }
    catch (java.net.URISyntaxException | IllegalArgumentException e) {
      return null;
    }
  }
}
