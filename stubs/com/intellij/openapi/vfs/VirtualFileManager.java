// Stand-in for the IDE platform's VirtualFileManager: finds file systems by protocol among the registered ones.
package com.intellij.openapi.vfs;

import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VirtualFileManager {
  public static final ExtensionPointName<VirtualFileSystem> VIRTUAL_FILE_SYSTEM_EP = ExtensionPointName.create("com.intellij.virtualFileSystem");
  private static final VirtualFileManager INSTANCE = new VirtualFileManager();

  public static @NotNull VirtualFileManager getInstance() { return INSTANCE; }

  public @Nullable VirtualFileSystem getFileSystem(@Nullable String protocol) {
    if (protocol == null) return null;
    if (LocalFileSystem.PROTOCOL.equals(protocol)) return LocalFileSystem.getInstance();
    for (VirtualFileSystem system : VIRTUAL_FILE_SYSTEM_EP.getExtensionList()) {
      if (protocol.equals(system.getProtocol())) return system;
    }
    return null;
  }

  /** Finds a file by a URL of the form protocol://path. */
  public @Nullable VirtualFile findFileByUrl(@NotNull String url) {
    int index = url.indexOf("://");
    if (index < 0) return null;
    VirtualFileSystem system = getFileSystem(url.substring(0, index));
    return system == null ? null : system.findFileByPath(url.substring(index + 3));
  }

  public static @NotNull String constructUrl(@NotNull String protocol, @NotNull String path) { return protocol + "://" + path; }

  /** The path part of a URL (after "://"), or the text itself when it has no protocol. */
  public static @NotNull String extractPath(@NotNull String url) {
    int index = url.indexOf("://");
    return index < 0 ? url : url.substring(index + 3);
  }

  /** The scheme of a URL ("phar" for "phar:///a.phar"), or null when it has none. */
  public static @Nullable String extractProtocol(@NotNull String url) {
    int index = url.indexOf("://");
    return index < 0 ? null : url.substring(0, index);
  }

  /** Counts changes of the file tree (files created, deleted, moved or renamed). */
  public static final com.intellij.openapi.util.SimpleModificationTracker VFS_STRUCTURE_MODIFICATIONS = new com.intellij.openapi.util.SimpleModificationTracker();

  /** Tells the listener of local file changes until the parent is disposed. */
  public void addVirtualFileListener(@NotNull VirtualFileListener listener, @NotNull com.intellij.openapi.Disposable parentDisposable) {
    // Only changes in the local file system reach the listener here. The platform's manager
    // reports changes from every file system.
    LocalFileSystem.getInstance().addVirtualFileListener(listener);
    com.intellij.openapi.util.Disposer.register(parentDisposable, () -> LocalFileSystem.getInstance().removeVirtualFileListener(listener));
  }

  public void addVirtualFileListener(@NotNull VirtualFileListener listener) { LocalFileSystem.getInstance().addVirtualFileListener(listener); }

  public void removeVirtualFileListener(@NotNull VirtualFileListener listener) { LocalFileSystem.getInstance().removeVirtualFileListener(listener); }

  /** The application message bus topic of batched file changes. */
  public static final com.intellij.util.messages.Topic<com.intellij.openapi.vfs.newvfs.BulkFileListener> VFS_CHANGES =
    new com.intellij.util.messages.Topic<>("NewVirtualFileSystem changes", com.intellij.openapi.vfs.newvfs.BulkFileListener.class);
}
