/*
 * Narrows a base search scope to files whose names end with a given suffix. ApiFilesScope applies
 * this to the whole project scope with the ".api.php" suffix.
 */
package com.jetbrains.php.drupal.hooks;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;

import org.jetbrains.annotations.NotNull;

class NameSuffixFilesScope extends DelegatingGlobalSearchScope {
  private final String mySuffix;

  NameSuffixFilesScope(@NotNull GlobalSearchScope baseScope, final String suffix) {
    super(baseScope);
    mySuffix = suffix;
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    // Both tests must pass. The suffix test is a case-sensitive match on the file name alone, so
    // "x.api.php" is accepted and "x.API.php" is not.
    return super.contains(file) && file.getName().endsWith(mySuffix);
  }

  static class ApiFilesScope extends NameSuffixFilesScope {
    ApiFilesScope(@NotNull Project project) {
      super(GlobalSearchScope.allScope(project), DrupalHooksUtils.DRUPAL_HOOK_API_HELPER_EXTENSION);
    }
  }
}
