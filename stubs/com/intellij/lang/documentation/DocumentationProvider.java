// Stand-in for the IDE platform's DocumentationProvider: the quick documentation and hover text of elements of a language.
package com.intellij.lang.documentation;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface DocumentationProvider {
  default @Nullable @Nls String getQuickNavigateInfo(PsiElement element, PsiElement originalElement) { return null; }

  default @Nullable List<String> getUrlFor(PsiElement element, PsiElement originalElement) { return null; }

  default @Nullable @Nls String generateDoc(PsiElement element, @Nullable PsiElement originalElement) { return null; }

  default @Nullable @Nls String generateHoverDoc(@NotNull PsiElement element, @Nullable PsiElement originalElement) {
    return generateDoc(element, originalElement);
  }

  default @Nullable PsiElement getDocumentationElementForLookupItem(PsiManager psiManager, Object object, PsiElement element) { return null; }

  default @Nullable PsiElement getDocumentationElementForLink(PsiManager psiManager, String link, PsiElement context) { return null; }

  default @Nullable PsiElement getCustomDocumentationElement(@NotNull Editor editor, @NotNull PsiFile file,
                                                             @Nullable PsiElement contextElement, int targetOffset) {
    return null;
  }
}
