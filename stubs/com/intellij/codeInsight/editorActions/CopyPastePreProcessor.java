// Stand-in for the IDE platform's CopyPastePreProcessor: an extension that may change text copied from or pasted into a file.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RawText;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CopyPastePreProcessor {
  ExtensionPointName<CopyPastePreProcessor> EP_NAME = ExtensionPointName.create("com.intellij.copyPastePreProcessor");

  /** The text to put on the clipboard, or null to leave it as it is. */
  @Nullable String preprocessOnCopy(PsiFile file, int[] startOffsets, int[] endOffsets, String text);

  @NotNull String preprocessOnPaste(Project project, PsiFile file, Editor editor, String text, RawText rawText);

  default boolean requiresAllDocumentsToBeCommitted(@NotNull Editor editor, @NotNull Project project) {
    return true;
  }
}
