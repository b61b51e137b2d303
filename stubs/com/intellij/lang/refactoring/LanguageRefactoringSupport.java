// Stand-in for the IDE platform's LanguageRefactoringSupport: the refactoring support registered for each language.
package com.intellij.lang.refactoring;

import com.intellij.lang.LanguageExtension;

public final class LanguageRefactoringSupport extends LanguageExtension<RefactoringSupportProvider> {
  public static final LanguageRefactoringSupport INSTANCE = new LanguageRefactoringSupport();

  private LanguageRefactoringSupport() {
    super("com.intellij.lang.refactoringSupport");
  }
}
