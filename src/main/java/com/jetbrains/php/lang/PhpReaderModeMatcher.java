/*
 * Reports every PHP file as not matching reader mode by returning false for it, and returns null
 * for any other file.
 */
package com.jetbrains.php.lang;

import com.intellij.codeInsight.actions.ReaderModeMatcher;
import com.intellij.codeInsight.actions.ReaderModeProvider;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpReaderModeMatcher implements ReaderModeMatcher {
  @Nullable
  @Override
  public Boolean matches(@NotNull Project project, @NotNull VirtualFile file, @Nullable Editor editor, @NotNull ReaderModeProvider.ReaderMode mode) {
    // The result has three states: false for a PHP file and null rather than true for everything
    // else, so this matcher never turns reader mode on.
    return FileTypeRegistry.getInstance().isFileOfType(file, PhpFileType.INSTANCE) ? false : null;
  }
}
