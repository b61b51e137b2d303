// Stand-in for the IDE platform's FileChooser: this host has no dialog, so nothing is ever chosen (as when the user cancels).
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileChooser {
  private FileChooser() { }

  public static VirtualFile @NotNull [] chooseFiles(@NotNull FileChooserDescriptor descriptor, @Nullable Project project, @Nullable VirtualFile toSelect) {
    return VirtualFile.EMPTY_ARRAY;
  }

  public static @Nullable VirtualFile chooseFile(@NotNull FileChooserDescriptor descriptor, @Nullable Project project, @Nullable VirtualFile toSelect) {
    return null;
  }

  /** Nothing is chosen here, so the callback is not called (as when the user cancels). */
  public static void chooseFiles(@NotNull FileChooserDescriptor descriptor, @Nullable Project project, @Nullable java.awt.Component parent,
                                 @Nullable VirtualFile toSelect, @NotNull com.intellij.util.Consumer<? super java.util.List<VirtualFile>> callback) {
  }

  public static @Nullable VirtualFile chooseFile(@NotNull FileChooserDescriptor descriptor, @Nullable java.awt.Component parent,
                                                 @Nullable Project project, @Nullable VirtualFile toSelect) {
    return chooseFile(descriptor, project, toSelect);
  }
}
