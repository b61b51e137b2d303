// Stand-in for the IDE platform's LightVirtualFile: a file that lives in memory only.
package com.intellij.testFramework;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class LightVirtualFile extends VirtualFile {
  private static final VirtualFileSystem ourFileSystem = new VirtualFileSystem() {
    @Override public @NotNull String getProtocol() { return "mock"; }
    @Override public @Nullable VirtualFile findFileByPath(@NotNull String path) { return null; }
    @Override public @Nullable VirtualFile refreshAndFindFileByPath(@NotNull String path) { return null; }
    @Override public void refresh(boolean asynchronous) { }
  };

  private String myName;
  private CharSequence myContent;
  private long myModificationStamp = System.currentTimeMillis();
  private boolean myValid = true;

  public LightVirtualFile() { this(""); }

  public LightVirtualFile(@NotNull String name) { this(name, ""); }

  public LightVirtualFile(@NotNull String name, @NotNull CharSequence content) {
    myName = name;
    myContent = content;
  }

  private com.intellij.openapi.fileTypes.FileType myFileType;

  /** A file of the given type (whatever its name says). */
  public LightVirtualFile(@NotNull String name, @Nullable com.intellij.openapi.fileTypes.FileType fileType, @NotNull CharSequence content) {
    this(name, content);
    myFileType = fileType;
  }

  @Override
  public @NotNull com.intellij.openapi.fileTypes.FileType getFileType() {
    return myFileType != null ? myFileType : super.getFileType();
  }

  private com.intellij.lang.Language myLanguage;

  /** The language the file's text is in, when it was set; null otherwise. */
  public @Nullable com.intellij.lang.Language getLanguage() { return myLanguage; }

  public void setLanguage(@Nullable com.intellij.lang.Language language) { myLanguage = language; }

  public @NotNull CharSequence getContent() { return myContent; }

  /**
   * fireEvent and requestor are ignored in this stub, so no change event is ever sent; the
   * platform's file sends one when fireEvent is true.
   */
  public void setContent(Object requestor, @NotNull CharSequence content, boolean fireEvent) {
    myContent = content;
    myModificationStamp++;
  }

  public void rename(Object requestor, @NotNull String newName) { myName = newName; }

  public void setValid(boolean valid) { myValid = valid; }

  @Override public @NotNull String getName() { return myName; }

  @Override public @NotNull VirtualFileSystem getFileSystem() { return ourFileSystem; }

  @Override public @NotNull String getPath() { return "/" + myName; }

  @Override public boolean isWritable() { return true; }

  @Override public boolean isDirectory() { return false; }

  @Override public boolean isValid() { return myValid; }

  @Override public @Nullable VirtualFile getParent() { return null; }

  @Override public VirtualFile[] getChildren() { return EMPTY_ARRAY; }

  /**
   * Always UTF-8 with no byte order mark here, while the platform's file encodes with its own
   * charset and adds its BOM when set.
   */
  @Override public byte @NotNull [] contentsToByteArray() { return myContent.toString().getBytes(StandardCharsets.UTF_8); }

  @Override public long getTimeStamp() { return 0; }

  @Override public long getModificationStamp() { return myModificationStamp; }

  @Override public long getLength() { return contentsToByteArray().length; }

  @Override public void refresh(boolean asynchronous, boolean recursive, @Nullable Runnable postRunnable) {
    if (postRunnable != null) postRunnable.run();
  }

  @Override public @NotNull OutputStream getOutputStream(Object requestor) {
    return new ByteArrayOutputStream() {
      @Override
      public void close() throws IOException {
        super.close();
        setContent(requestor, toString(StandardCharsets.UTF_8), true);
      }
    };
  }

  private VirtualFile myOriginalFile;

  /** The file this in-memory file is a copy of, if any. */
  public @Nullable VirtualFile getOriginalFile() { return myOriginalFile; }

  public void setOriginalFile(@Nullable VirtualFile originalFile) { myOriginalFile = originalFile; }
}
