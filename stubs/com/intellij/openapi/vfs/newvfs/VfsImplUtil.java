// Stand-in for the IDE platform's VfsImplUtil: path look-up in archive file systems and the archive handler cache.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.impl.ArchiveHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class VfsImplUtil {
  private record CachedHandler(ArchiveHandler handler, long timestamp, long length) { }

  private static final Map<String, CachedHandler> HANDLERS = new ConcurrentHashMap<>();

  private VfsImplUtil() { }

  public static @Nullable VirtualFile findFileByPath(@NotNull ArchiveFileSystem fs, @NotNull String path) {
    String normalized = fs.normalize(path);
    if (normalized == null) return null;
    String rootPath = fs.extractRootPath(normalized);
    if (rootPath.isEmpty()) return null;
    VirtualFile local = LocalFileSystem.getInstance().findFileByPath(fs.extractLocalPath(rootPath));
    if (local == null) return null;
    VirtualFile file = fs.getRootByLocal(local);
    if (file == null) return null;
    for (String part : normalized.substring(rootPath.length()).split("/")) {
      if (part.isEmpty() || part.equals(".")) continue;
      file = part.equals("..") ? file.getParent() : file.findChild(part);
      if (file == null) return null;
    }
    return file;
  }

  public static @Nullable VirtualFile findFileByPathIfCached(@NotNull ArchiveFileSystem fs, @NotNull String path) {
    // This does a full look-up, reading the archive if needed. The platform gives only files
    // already loaded and null otherwise.
    return findFileByPath(fs, path);
  }

  public static @Nullable VirtualFile refreshAndFindFileByPath(@NotNull ArchiveFileSystem fs, @NotNull String path) {
    String normalized = fs.normalize(path);
    if (normalized != null) dropHandler(fs.extractLocalPath(fs.extractRootPath(normalized)));
    return findFileByPath(fs, path);
  }

  public static void refresh(@NotNull ArchiveFileSystem fs, boolean asynchronous) { fs.dropCaches(); }

  /** The handler of the archive the entry belongs to, made by the producer from the archive's disk path; made again when the archive changed. */
  @SuppressWarnings("unchecked")
  public static <T extends ArchiveHandler> @NotNull T getHandler(@NotNull ArchiveFileSystem fs, @NotNull VirtualFile entryFile,
                                                                 @NotNull Function<? super String, ? extends T> producer) {
    String localPath = fs.extractLocalPath(VfsUtilCore.getRootFile(entryFile).getPath());
    File file = new File(localPath);
    return (T)HANDLERS.compute(localPath, (path, cached) -> {
      if (cached != null && cached.timestamp() == file.lastModified() && cached.length() == file.length()) return cached;
      return new CachedHandler(producer.apply(path), file.lastModified(), file.length());
    }).handler();
  }

  static void dropHandler(@NotNull String localPath) { HANDLERS.remove(localPath); }
}
