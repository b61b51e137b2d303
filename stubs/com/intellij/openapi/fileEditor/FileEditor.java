// Stand-in for the IDE platform's FileEditor: an editor shown for an open file.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public interface FileEditor extends UserDataHolder, Disposable {
  FileEditor[] EMPTY_ARRAY = new FileEditor[0];

  @NotNull JComponent getComponent();

  @NotNull String getName();

  default @Nullable VirtualFile getFile() { return null; }

  default boolean isValid() { return true; }
}
