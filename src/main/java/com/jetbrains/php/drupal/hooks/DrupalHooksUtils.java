package com.jetbrains.php.drupal.hooks;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.drupal.DrupalUtil;
import com.jetbrains.php.drupal.settings.DrupalDataService;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public final class DrupalHooksUtils {
  @NonNls static final String HOOK_FUNCTION_NAME_PREFIX = "hook_";
  @NonNls static final String DRUPAL_HOOK_API_HELPER_EXTENSION = ".api.php";

  private DrupalHooksUtils() {
  }

  @Nullable
  static String getPotentialHookName(PsiElement e, @Nullable Map<VirtualFile, String> hookBaseNamesCache) {
    if (!(e instanceof Function)) {
      return null;
    }
    PsiFile psiFile = e.getContainingFile();
    // The cache, when given, is passed through so repeated lookups in one file reuse the computed
    // base name.
    String baseName = DrupalUtil.getHookBaseName(psiFile.getVirtualFile(), hookBaseNamesCache, e.getProject());
    if (baseName == null) {
      return null;
    }
    String prefix = baseName + "_";
    String functionName = ((Function)e).getName();
    // The hook name is what follows "<baseName>_"; for base name "mymod" and function "mymod_menu"
    // this gives "menu". A function named exactly "mymod" is skipped, since it lacks the
    // underscore.
    if (functionName.startsWith(prefix)) {
      return functionName.substring(prefix.length());
    }
    return null;
  }

  /**
   * Finds the documenting function {@code hook_<hookName>()} declared in a {@code *.api.php} file.
   * Returns {@code null} if Drupal support is disabled or no such function exists.
   *
   * @param hookName drupal internal hook name, without "hook_" prefix
   */
  static Function getDescriptiveFunctionByHookName(String hookName, Project project) {
    DrupalDataService state = DrupalDataService.getInstance(project);
    if (!state.isEnabled() || !state.isVersionValid()) {
      return null;
    }
    final String name = HOOK_FUNCTION_NAME_PREFIX + hookName;
    // Several functions may share this name; only one declared in a ".api.php" file counts, and
    // the first such one found is returned.
    Collection<Function> candidates = PhpIndex.getInstance(project).getFunctionsByName(name);
    for (Function function : candidates) {
      PsiFile containingFile = function.getContainingFile();
      // Candidates without a containing file are skipped.
      if (containingFile == null) {
        continue;
      }
      String fileName = containingFile.getName();
      if (fileName.endsWith(DRUPAL_HOOK_API_HELPER_EXTENSION)) {
        return function;
      }
    }
    return null;
  }

  /**
   * If passed element is {@code function hook_menu() {}} declared in a {@code *.api.php} file, returns its name - {@code hook_menu}.
   * If function is outside {@code *.api.php} file or if it isn't global PHP function - returns {@code null}.
   */
  @Nullable
  public static String getHookNameFromDocFunction(PsiElement e) {
    // Methods are excluded because only global functions document hooks.
    if (!(e instanceof Function) || e instanceof Method) {
      return null;
    }
    String name = ((Function)e).getName();
    if (!name.startsWith(HOOK_FUNCTION_NAME_PREFIX)) {
      return null;
    }
    PsiFile file = e.getContainingFile();
    if (file == null || !file.getName().endsWith(DRUPAL_HOOK_API_HELPER_EXTENSION)) {
      return null;
    }
    // The returned name keeps its "hook_" prefix, e.g. "hook_menu".
    return name;
  }
}
