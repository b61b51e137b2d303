// Stand-in for the IDE platform's PsiToDocumentSynchronizer: writes the text of a changed PSI file into the file's documents.
package com.intellij.psi.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;

public final class PsiToDocumentSynchronizer {
  private PsiToDocumentSynchronizer() { }

  /**
   * Brings the documents of the file in line with its changed tree: the one made for the PSI file and, for the file
   * the project's PSI stands for, the document of the virtual file (read from disk first if it was not loaded yet).
   */
  public static void psiChanged(@NotNull PsiFile file) {
    String text = file.getText();
    Document psiDocument = PsiDocumentManager.getInstance(file.getProject()).getCachedDocument(file);
    if (psiDocument != null) replaceChanged(psiDocument, text);
    VirtualFile virtualFile = file.getViewProvider().getVirtualFile();
    Document fileDocument;
    if (virtualFile instanceof LightVirtualFile) {
      fileDocument = FileDocumentManager.getInstance().getCachedDocument(virtualFile);
    }
    else {
      boolean live = PsiManager.getInstance(file.getProject()).findViewProvider(virtualFile) == file.getViewProvider();
      fileDocument = live ? FileDocumentManager.getInstance().getDocument(virtualFile) : null;
    }
    if (fileDocument != null && fileDocument != psiDocument) replaceChanged(fileDocument, text);
  }

  /** Replaces the part of the document's text that differs from the new text, so that range markers elsewhere stay. */
  static void replaceChanged(@NotNull Document document, @NotNull CharSequence text) {
    CharSequence old = document.getCharsSequence();
    int oldLength = old.length();
    int newLength = text.length();
    int common = Math.min(oldLength, newLength);
    int prefix = 0;
    while (prefix < common && old.charAt(prefix) == text.charAt(prefix)) prefix++;
    if (prefix == oldLength && oldLength == newLength) return;
    int suffix = 0;
    while (suffix < common - prefix && old.charAt(oldLength - 1 - suffix) == text.charAt(newLength - 1 - suffix)) suffix++;
    document.replaceString(prefix, oldLength - suffix, text.subSequence(prefix, newLength - suffix).toString());
  }
}
