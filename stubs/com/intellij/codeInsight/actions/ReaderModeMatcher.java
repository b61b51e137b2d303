// Stand-in for the IDE platform's ReaderModeMatcher: an extension that says whether reader mode applies to a file.
package com.intellij.codeInsight.actions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ReaderModeMatcher {
  ExtensionPointName<ReaderModeMatcher> EP_NAME = ExtensionPointName.create("com.intellij.readerModeMatcher");

  /** True or false to decide, null to leave it to the other matchers. */
  @Nullable Boolean matches(@NotNull Project project, @NotNull VirtualFile file, @Nullable Editor editor, @NotNull ReaderModeProvider.ReaderMode mode);
}
