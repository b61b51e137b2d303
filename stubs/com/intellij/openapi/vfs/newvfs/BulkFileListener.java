// Stand-in for the IDE platform's BulkFileListener: told of batches of file changes (topic VirtualFileManager.VFS_CHANGES).
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface BulkFileListener {
  default void before(@NotNull List<? extends VFileEvent> events) { }

  default void after(@NotNull List<? extends VFileEvent> events) { }
}
