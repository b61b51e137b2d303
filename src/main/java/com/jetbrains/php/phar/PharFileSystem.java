/*
 * Archive-backed virtual file system under the "phar" protocol. A path is the local archive path
 * followed by an entry path. `normalize` and `extractRootPath` split paths at
 * `PharHandlers.fileNameEndIndex`. The root path is the local path itself, so `composeRootPath`
 * returns it unchanged and `extractLocalPath` only strips trailing slashes. Lookups and refresh
 * delegate to `VfsImplUtil`, which gets per-archive handlers through `getHandler` and
 * `PharHandlers::create`. The `LocalFileProvider` methods map between phar entries and local
 * files.
 */
package com.jetbrains.php.phar;

import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileProvider;
import com.intellij.openapi.vfs.StandardFileSystems;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.impl.ArchiveHandler;
import com.intellij.openapi.vfs.newvfs.ArchiveFileSystem;
import com.intellij.openapi.vfs.newvfs.VfsImplUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * File system for PHP archives.
 * <pre>
 * phar://[phar file]
 * phar://[phar file]/[file]
 * </pre>
 */
public final class PharFileSystem extends ArchiveFileSystem implements LocalFileProvider {
  public static final String PHAR_PREFIX = "phar://";
  public static final String PHAR_PROTOCOL = "phar";
  public static final String PHAR_EXTENSION = ".phar";

  public static PharFileSystem getInstance() {
    // The instance is fetched from `VirtualFileManager` by protocol name.
    return (PharFileSystem)VirtualFileManager.getInstance().getFileSystem(PHAR_PROTOCOL);
  }

  @Override
  public @NotNull String getProtocol() {
    return PHAR_PROTOCOL;
  }

  @Override
  protected @Nullable String normalize(@NotNull String path) {
    int index = PharHandlers.fileNameEndIndex(path);
    // Only the archive part is normalized and the entry part is appended unchanged; an index of
    // zero or less rejects the path with null.
    return index > 0 ? FileUtil.normalize(path.substring(0, index)) + path.substring(index) : null;
  }

  @Override
  protected @NotNull String extractRootPath(@NotNull String normalizedPath) {
    int index = PharHandlers.fileNameEndIndex(normalizedPath);
    // An empty string when no archive name is found.
    return index > 0 ? normalizedPath.substring(0, index) : "";
  }

  @Override
  protected @NotNull String extractLocalPath(@NotNull String rootPath) {
    // For example "/l/l.phar/" becomes "/l/l.phar".
    return StringUtil.trimTrailing(rootPath, '/');
  }

  @Override
  protected @NotNull String composeRootPath(@NotNull String localPath) {
    return localPath;
  }

  @Override
  protected @NotNull ArchiveHandler getHandler(@NotNull VirtualFile entryFile) {
    return VfsImplUtil.getHandler(this, entryFile, PharHandlers::create);
  }

  /**
   * @param path entry path, e.g. "phar://l/l.phar/resource"
   */
  @Override
  public VirtualFile findFileByPath(@NotNull String path) {
    return VfsImplUtil.findFileByPath(this, path);
  }

  /**
   * @param path entry path
   */
  @Override
  public VirtualFile findFileByPathIfCached(@NotNull String path) {
    return VfsImplUtil.findFileByPathIfCached(this, path);
  }

  @Override
  public VirtualFile refreshAndFindFileByPath(@NotNull String path) {
    return VfsImplUtil.refreshAndFindFileByPath(this, path);
  }

  @Override
  public void refresh(boolean asynchronous) {
    VfsImplUtil.refresh(this, asynchronous);
  }

  @Override
  protected boolean isCorrectFileType(@NotNull VirtualFile local) {
    // Matches ".phar" anywhere in the name, so "x.phar.gz" also qualifies.
    return local.getName().contains(PHAR_EXTENSION);
  }

  /**
   * @param entryVFile phar://path/to/archive.phar{/file}
   */
  @Override
  public @Nullable VirtualFile getLocalVirtualFileFor(@Nullable VirtualFile entryVFile) {
    // Only entries of this file system resolve; the top ancestor's path is looked up in the local
    // file system, and null or foreign files give null.
    return entryVFile != null && entryVFile.getFileSystem().equals(this)
           ? StandardFileSystems.local().findFileByPath(VfsUtilCore.getRootFile(entryVFile).getPath())
           : null;
  }

  @Override
  public @Nullable VirtualFile findLocalVirtualFileByPath(@NotNull String path) {
    // Paths without ".phar" return null without any lookup.
    return path.contains(PHAR_EXTENSION) ? findFileByPath(path) : null;
  }
}
