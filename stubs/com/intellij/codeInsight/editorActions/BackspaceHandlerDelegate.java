// Stand-in for the IDE platform's BackspaceHandlerDelegate: an extension told about characters deleted with Backspace.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public abstract class BackspaceHandlerDelegate {
  public static final ExtensionPointName<BackspaceHandlerDelegate> EP_NAME = ExtensionPointName.create("com.intellij.backspaceHandlerDelegate");

  public abstract void beforeCharDeleted(char c, @NotNull PsiFile file, @NotNull Editor editor);

  /** True when the delegate handled the deletion itself. */
  public abstract boolean charDeleted(char c, @NotNull PsiFile file, @NotNull Editor editor);
}
