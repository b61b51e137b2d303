// Stand-in for the IDE platform's PsiEditorUtil: the editor that shows an element's file, if one is open.
package com.intellij.psi.util;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PsiEditorUtil {
  private PsiEditorUtil() {
  }

  public static @Nullable Editor findEditor(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getOriginalFile().getVirtualFile();
    if (virtualFile == null) return null;
    FileEditorManager manager = FileEditorManager.getInstance(element.getProject());
    return virtualFile.equals(manager.getSelectedFile()) ? manager.getSelectedTextEditor() : null;
  }
}
