// Stand-in for the IDE platform's EditorHelper: opens an element's file in the editor.
package com.intellij.ide.util;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EditorHelper {
  private EditorHelper() {
  }

  /** Opens the element's file; gives the text editor showing it, if any. */
  public static @Nullable Editor openInEditor(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    if (virtualFile == null) return null;
    FileEditorManager manager = FileEditorManager.getInstance(element.getProject());
    manager.openFile(virtualFile, true);
    return manager.getSelectedTextEditor();
  }

  /** Opens the element's file, switching to its text editor and focusing it as asked; gives the text editor showing it, if any. */
  public static @Nullable Editor openInEditor(@NotNull PsiElement element, boolean switchToText, boolean focusEditor) {
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    if (virtualFile == null) return null;
    FileEditorManager manager = FileEditorManager.getInstance(element.getProject());
    // switchToText is ignored, and unlike the platform's, neither overload moves the caret to the
    // element.
    manager.openFile(virtualFile, focusEditor);
    return manager.getSelectedTextEditor();
  }
}
