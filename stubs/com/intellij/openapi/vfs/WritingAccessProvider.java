// Stand-in for the IDE platform's WritingAccessProvider: decides whether files may be written (registered under
// com.intellij.writingAccessProvider).
package com.intellij.openapi.vfs;

import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public abstract class WritingAccessProvider {
  public static final ExtensionPointName<WritingAccessProvider> EP_NAME = ExtensionPointName.create("com.intellij.writingAccessProvider");

  /** The files of the collection that may not be written. */
  public abstract @NotNull Collection<VirtualFile> requestWriting(@NotNull Collection<? extends VirtualFile> files);

  public boolean isPotentiallyWritable(@NotNull VirtualFile file) { return true; }
}
