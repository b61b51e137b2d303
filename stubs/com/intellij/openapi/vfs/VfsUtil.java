// Stand-in for the IDE platform's VfsUtil: helpers over virtual files.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class VfsUtil extends VfsUtilCore {
  /** The folder at the relative path under the parent, created (with the folders above it) when missing. */
  public static @Nullable VirtualFile createDirectoryIfMissing(@Nullable VirtualFile parent, @NotNull String relativePath) throws IOException {
    if (parent == null) return createDirectoryIfMissing(relativePath);
    return createDirectoryIfMissing(parent.getPath() + "/" + relativePath);
  }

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

  public static @org.jetbrains.annotations.Nullable VirtualFile findRelativeFile(@org.jetbrains.annotations.Nullable VirtualFile base, String @NotNull ... path) {
    VirtualFile file = base;
    for (String part : path) {
      if (file == null) return null;
      file = part.equals("..") ? file.getParent() : part.equals(".") || part.isEmpty() ? file : file.findFileByRelativePath(part);
    }
    return file;
  }

  /** A path relative to the base folder, or an absolute path or url. */
  public static @org.jetbrains.annotations.Nullable VirtualFile findRelativeFile(@NotNull String uri, @org.jetbrains.annotations.Nullable VirtualFile base) {
    if (uri.contains("://")) return VirtualFileManager.getInstance().findFileByUrl(uri);
    if (new java.io.File(uri).isAbsolute()) return LocalFileSystem.getInstance().findFileByPath(uri.replace('\\', '/'));
    return base == null ? null : base.findFileByRelativePath(uri.replace('\\', '/'));
  }

  public static @org.jetbrains.annotations.Nullable VirtualFile findFile(@NotNull java.nio.file.Path file, boolean refreshIfNeeded) {
    String path = file.toAbsolutePath().normalize().toString().replace(java.io.File.separatorChar, '/');
    return refreshIfNeeded ? LocalFileSystem.getInstance().refreshAndFindFileByPath(path) : LocalFileSystem.getInstance().findFileByPath(path);
  }

  public static @org.jetbrains.annotations.Nullable java.net.URI toUri(@NotNull String uri) {
    try {
      return new java.net.URI(uri);
    }
    catch (java.net.URISyntaxException e) {
      return null;
    }
  }

  public static @NotNull String extractFileName(@NotNull String urlOrPath) {
    int i = urlOrPath.lastIndexOf('/');
    return i < 0 ? urlOrPath : urlOrPath.substring(i + 1);
  }

  public static void markDirtyAndRefresh(boolean async, boolean recursive, boolean reloadChildren, VirtualFile @NotNull ... files) {
    for (VirtualFile file : files) {
      if (file != null) file.refresh(async, recursive);
    }
  }

  public static @NotNull VirtualFile createDirectories(@NotNull String directoryPath) throws java.io.IOException {
    VirtualFile directory = createDirectoryIfMissing(directoryPath);
    if (directory == null) throw new java.io.IOException("cannot create folder " + directoryPath);
    return directory;
  }

  public static void markDirty(boolean recursive, boolean reloadChildren, VirtualFile @NotNull ... files) {
    for (VirtualFile file : files) {
      if (file != null) file.refresh(false, recursive);
    }
  }

  /** The deepest folder that holds all the files, or null when they share none. */
  public static @org.jetbrains.annotations.Nullable VirtualFile getCommonAncestor(@NotNull java.util.Collection<? extends VirtualFile> files) {
    VirtualFile common = null;
    for (VirtualFile file : files) {
      if (common == null) {
        common = file;
        continue;
      }
      while (common != null && !isAncestor(common, file, false)) common = common.getParent();
      if (common == null) return null;
    }
    return common;
  }
}
