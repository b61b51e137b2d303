// Stand-in for the IDE platform's LocalFileSystem: files of the disk, one VirtualFile object per path.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalFileSystem extends VirtualFileSystem {
  public static final String PROTOCOL = "file";
  public static final String PROTOCOL_PREFIX = PROTOCOL + "://";
  private static final LocalFileSystem INSTANCE = new LocalFileSystem();
  private final Map<Path, LocalFile> myFiles = new ConcurrentHashMap<>();

  public static @NotNull LocalFileSystem getInstance() { return INSTANCE; }

  @Override
  public @NotNull String getProtocol() { return PROTOCOL; }

  @Override
  public @Nullable VirtualFile findFileByPath(@NotNull String path) { return findFileByNioFile(Path.of(path.isEmpty() ? "/" : path)); }

  public @Nullable VirtualFile findFileByIoFile(@NotNull File file) { return findFileByNioFile(file.toPath()); }

  public @Nullable VirtualFile findFileByNioFile(@NotNull Path path) {
    Path normalized = path.toAbsolutePath().normalize();
    if (!Files.exists(normalized)) return null;
    return myFiles.computeIfAbsent(normalized, LocalFile::new);
  }

  @Override
  public @Nullable VirtualFile refreshAndFindFileByPath(@NotNull String path) { return findFileByPath(path); }

  /** The file's path on the disk, or null for a file that is not on the local disk. */
  public @Nullable Path getNioPath(@NotNull VirtualFile file) {
    return file.getFileSystem() == this ? Path.of(file.getPath()) : null;
  }

  public @Nullable VirtualFile refreshAndFindFileByIoFile(@NotNull File file) { return findFileByIoFile(file); }

  public @Nullable VirtualFile refreshAndFindFileByNioFile(@NotNull Path path) { return findFileByNioFile(path); }

  @Override
  public void refresh(boolean asynchronous) { }

  private final class LocalFile extends VirtualFile {
    private Path myPath;

    private LocalFile(@NotNull Path path) { myPath = path; }

    /** Renames the file on disk; this object (and each one below a folder) stays the file of the new path, as its documents and PSI do. */
    @Override
    public void rename(Object requestor, @NotNull String newName) throws IOException {
      Path old = myPath;
      Path target = old.resolveSibling(newName);
      Files.move(old, target);
      for (Path path : java.util.List.copyOf(myFiles.keySet())) {
        if (!path.startsWith(old)) continue;
        LocalFile file = myFiles.remove(path);
        file.myPath = target.resolve(old.relativize(path));
        myFiles.put(file.myPath, file);
      }
    }

    @Override
    public @NotNull String getName() { return myPath.getFileName() == null ? "" : myPath.getFileName().toString(); }

    @Override
    public @NotNull VirtualFileSystem getFileSystem() { return LocalFileSystem.this; }

    @Override
    public @NotNull String getPath() { return myPath.toString().replace(File.separatorChar, '/'); }

    @Override
    public boolean isWritable() { return Files.isWritable(myPath); }

    @Override
    public boolean isDirectory() { return Files.isDirectory(myPath); }

    @Override
    public boolean isValid() { return Files.exists(myPath); }

    @Override
    public boolean isInLocalFileSystem() { return true; }

    @Override
    public @Nullable VirtualFile getParent() { return myPath.getParent() == null ? null : findFileByNioFile(myPath.getParent()); }

    @Override
    public VirtualFile[] getChildren() {
      if (!isDirectory()) return EMPTY_ARRAY;
      try (var stream = Files.list(myPath)) {
        return stream.sorted().map(LocalFileSystem.this::findFileByNioFile).filter(f -> f != null).toArray(VirtualFile[]::new);
      }
      catch (IOException e) {
        return EMPTY_ARRAY;
      }
    }

    @Override
    public byte @NotNull [] contentsToByteArray() throws IOException { return Files.readAllBytes(myPath); }

    @Override
    public long getTimeStamp() {
      try {
        return Files.getLastModifiedTime(myPath).toMillis();
      }
      catch (IOException e) {
        return 0;
      }
    }

    @Override
    public long getLength() {
      try {
        return Files.size(myPath);
      }
      catch (IOException e) {
        return 0;
      }
    }

    @Override
    public void refresh(boolean asynchronous, boolean recursive, @Nullable Runnable postRunnable) {
      if (postRunnable != null) postRunnable.run();
    }

    @Override
    public @NotNull OutputStream getOutputStream(Object requestor) throws IOException { return Files.newOutputStream(myPath); }

    @Override
    public @NotNull Path toNioPath() { return myPath; }
  }

  private final java.util.List<VirtualFileListener> myListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

  /** Registers a listener for changes of local files (the stand-in tells it of the changes made through its files). */
  public void addVirtualFileListener(@NotNull VirtualFileListener listener) { myListeners.add(listener); }

  public void removeVirtualFileListener(@NotNull VirtualFileListener listener) { myListeners.remove(listener); }

  /** The registered listeners, for telling them of a change. */
  public @NotNull java.util.List<VirtualFileListener> getVirtualFileListeners() { return myListeners; }

  /** Refreshes the files (their state is read from disk when asked), then runs the action. */
  public void refreshFiles(@NotNull Iterable<? extends VirtualFile> files, boolean async, boolean recursive, @Nullable Runnable onFinish) {
    for (VirtualFile file : files) file.refresh(async, recursive);
    if (onFinish != null) onFinish.run();
  }

  public void refreshIoFiles(@NotNull Iterable<? extends File> files, boolean async, boolean recursive, @Nullable Runnable onFinish) {
    if (onFinish != null) onFinish.run();
  }
}
