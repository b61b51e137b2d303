// Stand-in for the IDE platform's VirtualFile.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public abstract class VirtualFile extends UserDataHolderBase {
  public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];

  public abstract @NotNull String getName();

  public abstract @NotNull VirtualFileSystem getFileSystem();

  public abstract @NotNull String getPath();

  public abstract boolean isWritable();

  public abstract boolean isDirectory();

  public abstract boolean isValid();

  public abstract @Nullable VirtualFile getParent();

  public abstract VirtualFile[] getChildren();

  public abstract byte @NotNull [] contentsToByteArray() throws IOException;

  public abstract long getTimeStamp();

  public abstract long getLength();

  public abstract void refresh(boolean asynchronous, boolean recursive, @Nullable Runnable postRunnable);

  public abstract @NotNull OutputStream getOutputStream(Object requestor) throws IOException;

  public long getModificationStamp() { return getTimeStamp(); }

  public @NotNull String getUrl() { return getFileSystem().getProtocol() + "://" + getPath(); }

  public @NotNull String getPresentableUrl() { return getPath(); }

  public @NotNull String getPresentableName() { return getName(); }

  public @Nullable String getCanonicalPath() { return getPath(); }

  public @NotNull CharSequence getNameSequence() { return getName(); }

  public @Nullable String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  public @NotNull String getNameWithoutExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  public boolean exists() { return isValid(); }

  public boolean isInLocalFileSystem() { return false; }

  public boolean is(@NotNull VFileProperty property) { return false; }

  /**
   * Always UTF-8 in this stub. The platform gives the file's detected or configured encoding.
   */
  public @NotNull Charset getCharset() { return StandardCharsets.UTF_8; }

  public @Nullable VirtualFile findChild(@NotNull String name) {
    VirtualFile[] children = getChildren();
    if (children == null) return null;
    for (VirtualFile child : children) {
      if (child.getName().equals(name)) return child;
    }
    return null;
  }

  public @Nullable VirtualFile findFileByRelativePath(@NotNull String relativePath) {
    VirtualFile current = this;
    for (String part : relativePath.split("/")) {
      if (part.isEmpty() || part.equals(".")) continue;
      current = part.equals("..") ? current.getParent() : current.findChild(part);
      if (current == null) return null;
    }
    return current;
  }

  public void refresh(boolean asynchronous, boolean recursive) { refresh(asynchronous, recursive, null); }

  public @NotNull InputStream getInputStream() throws IOException { return new ByteArrayInputStream(contentsToByteArray()); }

  public void setBinaryContent(byte @NotNull [] content) throws IOException {
    try (OutputStream out = getOutputStream(this)) {
      out.write(content);
    }
  }

  public @NotNull Path toNioPath() { return Path.of(getPath()); }

  @Override
  public String toString() { return "file://" + getPath(); }

  /** Gives the file a new name; a file system whose files cannot be renamed refuses. */
  public void rename(Object requestor, @NotNull String newName) throws IOException {
    // Always throws in this stub. The platform renames the file through its file system.
    throw new IOException("cannot rename " + getPath());
  }

  /** Creates an empty file in this folder (on the local disk). */
  public @NotNull VirtualFile createChildData(Object requestor, @NotNull String name) throws IOException {
    // This stub works on the disk directly and fires no events. The platform creates the file
    // through its file system and tells listeners.
    Path child = toNioPath().resolve(name);
    java.nio.file.Files.createFile(child);
    VirtualFile file = getFileSystem().refreshAndFindFileByPath(child.toString().replace(java.io.File.separatorChar, '/'));
    if (file == null) throw new IOException("Cannot create " + child);
    return file;
  }

  /** Deletes this file (on the local disk). */
  public void delete(Object requestor) throws IOException {
    java.nio.file.Files.delete(toNioPath());
  }

  /** The child file of this folder with the name, made (empty) when missing. */
  public @NotNull VirtualFile findOrCreateChildData(Object requestor, @NotNull String name) throws IOException {
    VirtualFile child = findChild(name);
    return child != null ? child : createChildData(requestor, name);
  }

  /** Grows with each change of the file's content (the stand-in counts by modification stamp). */
  public long getModificationCount() { return getModificationStamp(); }

  public @NotNull com.intellij.openapi.fileTypes.FileType getFileType() { return com.intellij.openapi.fileTypes.FileTypeManager.getInstance().getFileTypeByFile(this); }

  /** Creates a folder in this folder (on the local disk). */
  public @NotNull VirtualFile createChildDirectory(Object requestor, @NotNull String name) throws IOException {
    Path child = toNioPath().resolve(name);
    java.nio.file.Files.createDirectory(child);
    VirtualFile file = getFileSystem().refreshAndFindFileByPath(child.toString().replace(java.io.File.separatorChar, '/'));
    if (file == null) throw new IOException("Cannot create " + child);
    return file;
  }

  public static final String PROP_NAME = "name";
  public static final String PROP_WRITABLE = "writable";

  /** Whether names in this folder differ by case (as the file system does). */
  public boolean isCaseSensitive() { return com.intellij.openapi.util.SystemInfo.isFileSystemCaseSensitive; }
}
