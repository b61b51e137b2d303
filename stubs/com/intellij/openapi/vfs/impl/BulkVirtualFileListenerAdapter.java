// Stand-in for the IDE platform's BulkVirtualFileListenerAdapter: hands batched file events to a per-file listener.
package com.intellij.openapi.vfs.impl;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class BulkVirtualFileListenerAdapter implements BulkFileListener {
  private final VirtualFileListener myAdapted;

  public BulkVirtualFileListenerAdapter(@NotNull VirtualFileListener adapted) { myAdapted = adapted; }

  @Override
  public void before(@NotNull List<? extends VFileEvent> events) {
    // Only delete, content-change and create events reach the listener here. The platform's
    // adapter also passes on moves and property changes such as renames.
    for (VFileEvent event : events) {
      VirtualFile file = event.getFile();
      if (file == null) continue;
      if (event instanceof VFileDeleteEvent) myAdapted.beforeFileDeletion(toEvent(event, file));
      else if (event instanceof VFileContentChangeEvent) myAdapted.beforeContentsChange(toEvent(event, file));
    }
  }

  @Override
  public void after(@NotNull List<? extends VFileEvent> events) {
    for (VFileEvent event : events) {
      VirtualFile file = event.getFile();
      if (event instanceof VFileDeleteEvent && file != null) myAdapted.fileDeleted(toEvent(event, file));
      else if (event instanceof VFileContentChangeEvent && file != null) myAdapted.contentsChanged(toEvent(event, file));
      else if (event instanceof VFileCreateEvent && file != null) myAdapted.fileCreated(toEvent(event, file));
    }
  }

  private static VirtualFileEvent toEvent(VFileEvent event, VirtualFile file) {
    return new VirtualFileEvent(event.getRequestor(), file, file.getParent(), 0, file.getModificationStamp());
  }
}
