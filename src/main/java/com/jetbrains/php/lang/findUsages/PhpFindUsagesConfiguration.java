/*
 * Keeps one FindUsagesOptions object per project, created lazily on the first request and reused
 * after that.
 */
package com.jetbrains.php.lang.findUsages;

import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Project service that stores state of dialog for PHP Usage Search.
 */
public class PhpFindUsagesConfiguration {
  @NotNull private final Project myProject;

  private FindUsagesOptions myFindUsagesOptions;

  public static PhpFindUsagesConfiguration getInstance(@NotNull Project project) {
    return project.getService(PhpFindUsagesConfiguration.class);
  }

  public PhpFindUsagesConfiguration(@NotNull Project project) {
    myProject = project;
  }

  public @NotNull FindUsagesOptions getFindUsagesOptions(@Nullable DataContext dataContext) {
    // Built on the first call only; later calls ignore their dataContext and return the same
    // mutable instance, so edits made by callers persist.
    if (myFindUsagesOptions == null) {
      myFindUsagesOptions = FindUsagesHandler.createFindUsagesOptions(myProject, dataContext);
      // Text-occurrence search starts switched off for the shared PHP options.
      myFindUsagesOptions.isSearchForTextOccurrences = false;
    }
    return myFindUsagesOptions;
  }
}
