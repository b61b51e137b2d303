// Stand-in for the IDE platform's RefactoringSettings: the refactoring options the user last chose.
package com.intellij.refactoring;

import org.jetbrains.annotations.NotNull;

public class RefactoringSettings {
  private static final RefactoringSettings INSTANCE = new RefactoringSettings();

  public boolean SAFE_DELETE_SEARCH_IN_COMMENTS = true;
  public boolean SAFE_DELETE_SEARCH_IN_NON_JAVA = true;
  public boolean INLINE_LOCAL_THIS;
  public boolean INLINE_METHOD_THIS;
  public boolean INLINE_FIELD_THIS;
  public boolean RENAME_SEARCH_IN_COMMENTS_FOR_FILE = true;
  public boolean RENAME_SEARCH_FOR_TEXT_FOR_FILE = true;

  /**
   * Never saved, unlike the platform's settings.
   */
  public static @NotNull RefactoringSettings getInstance() {
    return INSTANCE;
  }
}
