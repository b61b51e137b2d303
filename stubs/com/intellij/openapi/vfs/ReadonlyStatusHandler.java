// Stand-in for the IDE platform's ReadonlyStatusHandler: makes sure files can be written before they are changed.
package com.intellij.openapi.vfs;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ReadonlyStatusHandler {
  private static final ReadonlyStatusHandler INSTANCE = new ReadonlyStatusHandler();

  public static @NotNull ReadonlyStatusHandler getInstance(@NotNull Project project) { return INSTANCE; }

  /** True when every given file exists and can be written (no prompt to make files writable here). */
  public static boolean ensureFilesWritable(@NotNull Project project, @Nullable VirtualFile @NotNull ... files) {
    return !getInstance(project).ensureFilesWritable(java.util.Arrays.asList(files)).hasReadonlyFiles();
  }

  public @NotNull OperationStatus ensureFilesWritable(@NotNull Collection<? extends VirtualFile> files) {
    List<VirtualFile> readonly = new ArrayList<>();
    for (VirtualFile file : files) {
      if (file != null && !file.isWritable()) readonly.add(file);
    }
    return new OperationStatus(readonly);
  }

  /** The outcome: the files that stayed read-only. */
  public static final class OperationStatus {
    private final List<VirtualFile> myReadonlyFiles;

    OperationStatus(List<VirtualFile> readonlyFiles) { myReadonlyFiles = readonlyFiles; }

    public boolean hasReadonlyFiles() { return !myReadonlyFiles.isEmpty(); }

    public VirtualFile @NotNull [] getReadonlyFiles() { return myReadonlyFiles.toArray(VirtualFile.EMPTY_ARRAY); }

    public @NotNull String getReadonlyFilesMessage() {
      StringBuilder message = new StringBuilder("Files are read-only:");
      for (VirtualFile file : myReadonlyFiles) message.append(' ').append(file.getPresentableUrl());
      return message.toString();
    }
  }
}
