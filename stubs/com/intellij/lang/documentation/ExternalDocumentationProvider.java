// Stand-in for the IDE platform's ExternalDocumentationProvider: documentation fetched from outside URLs.
package com.intellij.lang.documentation;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface ExternalDocumentationProvider {
  @Nullable @Nls String fetchExternalDocumentation(Project project, PsiElement element, List<String> docUrls, boolean onHover);

  boolean hasDocumentationFor(PsiElement element, PsiElement originalElement);

  boolean canPromptToConfigureDocumentation(PsiElement element);

  void promptToConfigureDocumentation(PsiElement element);
}
