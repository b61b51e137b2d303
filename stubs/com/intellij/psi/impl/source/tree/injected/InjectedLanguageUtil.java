// Stand-in for com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil: this host opens no editors over injected fragments, so every editor is a top-level one.
package com.intellij.psi.impl.source.tree.injected;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

public final class InjectedLanguageUtil {
  private InjectedLanguageUtil() { }

  /** The editor of the host file for an editor of an injected fragment; the editor itself here. */
  public static @NotNull Editor getTopLevelEditor(@NotNull Editor editor) { return editor; }

  /** The element at the offset: in a fragment injected there if there is one, else in the file itself. */
  public static com.intellij.psi.PsiElement findElementAtNoCommit(@NotNull com.intellij.psi.PsiFile file, int offset) {
    com.intellij.psi.PsiElement injected = com.intellij.lang.injection.InjectedLanguageManager.getInstance(file.getProject()).findInjectedElementAt(file, offset);
    return injected != null ? injected : file.findElementAt(offset);
  }
}
