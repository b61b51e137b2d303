// Stand-in for the IDE platform's ArchiveFileSystem: files inside archives on the disk, one root per archive.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.openapi.vfs.impl.ArchiveHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ArchiveFileSystem extends VirtualFileSystem {
  private final Map<String, EntryFile> myRoots = new ConcurrentHashMap<>();

  /** The path in a standard form, or null when it names no archive. */
  protected @Nullable String normalize(@NotNull String path) { return path; }

  /** The root part (the archive) of a normalized path. */
  protected abstract @NotNull String extractRootPath(@NotNull String normalizedPath);

  /** The disk path of the archive of a root path. */
  protected abstract @NotNull String extractLocalPath(@NotNull String rootPath);

  /** The root path of the archive at a disk path. */
  protected abstract @NotNull String composeRootPath(@NotNull String localPath);

  protected abstract @NotNull ArchiveHandler getHandler(@NotNull VirtualFile entryFile);

  protected abstract boolean isCorrectFileType(@NotNull VirtualFile local);

  public abstract @Nullable VirtualFile findFileByPathIfCached(@NotNull String path);

  @Override
  public boolean isReadOnly() { return true; }

  /** The archive root for a file of the disk, or null when it is no archive of this file system. */
  public @Nullable VirtualFile getRootByLocal(@NotNull VirtualFile file) {
    if (file.isDirectory() || !isCorrectFileType(file)) return null;
    String rootPath = composeRootPath(file.getPath());
    return myRoots.computeIfAbsent(rootPath, path -> new EntryFile(path, "", null));
  }

  public @Nullable VirtualFile getLocalByEntry(@NotNull VirtualFile entry) {
    VirtualFile root = getRootByEntry(entry);
    return root == null ? null : LocalFileSystem.getInstance().findFileByPath(extractLocalPath(root.getPath()));
  }

  public @Nullable VirtualFile getRootByEntry(@NotNull VirtualFile entry) {
    if (!(entry instanceof EntryFile file) || file.getFileSystem() != this) return null;
    EntryFile current = file;
    while (current.myParent != null) current = current.myParent;
    return current;
  }

  /** Forgets the roots and handlers read so far, so the next look-up reads the archives again. */
  protected void dropCaches() {
    for (EntryFile root : myRoots.values()) VfsImplUtil.dropHandler(extractLocalPath(root.myRootPath));
    myRoots.clear();
  }

  /** A file or directory inside an archive; the root stands for the archive itself. */
  private final class EntryFile extends VirtualFile {
    private final String myRootPath;
    private final String myRelativePath;
    private final EntryFile myParent;

    private EntryFile(@NotNull String rootPath, @NotNull String relativePath, @Nullable EntryFile parent) {
      myRootPath = rootPath;
      myRelativePath = relativePath;
      myParent = parent;
    }

    private @NotNull ArchiveHandler handler() { return getHandler(this); }

    private @Nullable ArchiveHandler.EntryInfo info() { return handler().getEntryInfo(myRelativePath); }

    @Override
    public @NotNull String getName() {
      if (myParent == null) {
        String local = extractLocalPath(myRootPath);
        return local.substring(local.lastIndexOf('/') + 1);
      }
      return myRelativePath.substring(myRelativePath.lastIndexOf('/') + 1);
    }

    @Override
    public @NotNull VirtualFileSystem getFileSystem() { return ArchiveFileSystem.this; }

    @Override
    public @NotNull String getPath() {
      if (myParent == null) return myRootPath;
      return myRootPath.endsWith("/") ? myRootPath + myRelativePath : myRootPath + "/" + myRelativePath;
    }

    @Override
    public boolean isWritable() { return false; }

    @Override
    public boolean isDirectory() {
      ArchiveHandler.EntryInfo info = info();
      return myParent == null || info != null && info.isDirectory;
    }

    @Override
    public boolean isValid() { return handler().getFile().exists() && info() != null; }

    @Override
    public @Nullable VirtualFile getParent() { return myParent; }

    @Override
    public VirtualFile[] getChildren() {
      String[] names = handler().list(myRelativePath);
      VirtualFile[] children = new VirtualFile[names.length];
      for (int i = 0; i < names.length; i++) children[i] = child(names[i]);
      return children;
    }

    @Override
    public @Nullable VirtualFile findChild(@NotNull String name) {
      String path = myRelativePath.isEmpty() ? name : myRelativePath + "/" + name;
      return handler().getEntryInfo(path) == null ? null : child(name);
    }

    private @NotNull EntryFile child(@NotNull String name) {
      // This makes a new object on every call, equal to others only by path. The platform hands
      // out one instance per file.
      return new EntryFile(myRootPath, myRelativePath.isEmpty() ? name : myRelativePath + "/" + name, this);
    }

    @Override
    public byte @NotNull [] contentsToByteArray() throws IOException {
      if (isDirectory()) throw new IOException(getPath() + " is a directory");
      return handler().contentsToByteArray(myRelativePath);
    }

    @Override
    public long getTimeStamp() {
      ArchiveHandler.EntryInfo info = info();
      return info == null ? ArchiveHandler.DEFAULT_TIMESTAMP : info.timestamp;
    }

    @Override
    public long getLength() {
      ArchiveHandler.EntryInfo info = info();
      return info == null ? 0 : info.length;
    }

    @Override
    public void refresh(boolean asynchronous, boolean recursive, @Nullable Runnable postRunnable) {
      // Nothing is read again and only the runnable runs. The platform would refresh the entry
      // from disk first.
      if (postRunnable != null) postRunnable.run();
    }

    @Override
    public @NotNull OutputStream getOutputStream(Object requestor) throws IOException {
      throw new IOException(getPath() + " is inside an archive and cannot be written");
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof EntryFile other && other.getFileSystem() == getFileSystem() && other.getPath().equals(getPath());
    }

    @Override
    public int hashCode() { return getPath().hashCode(); }

    @Override
    public String toString() { return getProtocol() + "://" + getPath(); }
  }
}
