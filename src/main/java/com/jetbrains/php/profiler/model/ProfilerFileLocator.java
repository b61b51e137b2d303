/*
 * Maps a file URL taken from profiler data to a local VirtualFile, returning null when none is
 * found.
 */
package com.jetbrains.php.profiler.model;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProfilerFileLocator {
  @Nullable
  VirtualFile getLocalFile(@NotNull String fileUrl);
}
