// Stand-in for the IDE platform's VirtualFileEvent: a change to a virtual file, told to VirtualFileListeners.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.EventObject;

public class VirtualFileEvent extends EventObject {
  private final VirtualFile myFile;
  private final VirtualFile myParent;
  private final String myFileName;
  private final boolean myFromRefresh;

  public VirtualFileEvent(@Nullable Object requestor, @NotNull VirtualFile file, @Nullable VirtualFile parent, long oldModificationStamp,
                          long newModificationStamp) {
    super(requestor == null ? file : requestor);
    myFile = file;
    myParent = parent;
    myFileName = file.getName();
    myFromRefresh = requestor == null;
  }

  public @NotNull VirtualFile getFile() { return myFile; }

  public @Nullable VirtualFile getParent() { return myParent; }

  public @NotNull String getFileName() { return myFileName; }

  public @Nullable Object getRequestor() { return getSource() == myFile ? null : getSource(); }

  public boolean isFromRefresh() { return myFromRefresh; }

  /**
   * Always false in this stub. The platform reports changes made by saving a document.
   */
  public boolean isFromSave() { return false; }
}
