// Stand-in for the IDE platform's TestCreator: creates a test for what the editor shows (Navigate | Test, Create New Test).
package com.intellij.testIntegration;

import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public interface TestCreator {
  LanguageExtension<TestCreator> EXTENSION = new LanguageExtension<>("com.intellij.testCreator");

  boolean isAvailable(Project project, Editor editor, PsiFile file);

  void createTest(Project project, Editor editor, PsiFile file);
}
