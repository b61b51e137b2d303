// Stand-in for the IDE platform's XDebuggerEditorsProviderBase: an editors provider whose expression documents are code fragments of its language.
package com.intellij.xdebugger.evaluation;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XDebuggerEditorsProviderBase extends XDebuggerEditorsProvider {
  protected abstract PsiFile createExpressionCodeFragment(@NotNull Project project, @NotNull String text, @Nullable PsiElement context,
                                                          boolean isPhysical);

  /** The document of a code fragment holding the expression, in the given context. */
  public @Nullable Document createDocument(@NotNull Project project, @NotNull String text, @Nullable PsiElement context) {
    PsiFile fragment = createExpressionCodeFragment(project, text, context, true);
    return fragment == null ? null : PsiDocumentManager.getInstance(project).getDocument(fragment);
  }
}
