// Stand-in for the IDE platform's DocumentationManager: builds the quick documentation text of an element.
package com.intellij.codeInsight.documentation;

import com.intellij.lang.LanguageExtension;
import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DocumentationManager {
  private static final LanguageExtension<DocumentationProvider> PROVIDERS =
    new LanguageExtension<>("com.intellij.lang.documentationProvider");

  private final Project myProject;

  public DocumentationManager(@NotNull Project project) {
    myProject = project;
  }

  public @Nullable String generateDocumentation(@NotNull PsiElement element, @Nullable PsiElement originalElement, boolean onHover) {
    for (DocumentationProvider provider : PROVIDERS.allForLanguage(element.getLanguage())) {
      String doc = onHover ? provider.generateHoverDoc(element, originalElement) : provider.generateDoc(element, originalElement);
      if (doc != null) return doc;
    }
    return null;
  }
}
