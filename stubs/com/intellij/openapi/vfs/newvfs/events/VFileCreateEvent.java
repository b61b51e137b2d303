// Stand-in for the IDE platform's VFileCreateEvent: a file was created in a folder.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VFileCreateEvent extends VFileEvent {
  private final VirtualFile myParent;
  private final String myChildName;

  public VFileCreateEvent(@Nullable Object requestor, @NotNull VirtualFile parent, @NotNull String childName, boolean isFromRefresh) {
    super(requestor, isFromRefresh);
    myParent = parent;
    myChildName = childName;
  }

  public @NotNull VirtualFile getParent() { return myParent; }

  public @NotNull String getChildName() { return myChildName; }

  @Override
  public @Nullable VirtualFile getFile() { return myParent.findChild(myChildName); }

  @Override
  public @NotNull String getPath() { return myParent.getPath() + "/" + myChildName; }
}
