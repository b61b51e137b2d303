/*
 * Quick fix that sets the project's PHP language level to one fixed level. `getInstance` keeps one
 * instance per level in a static map, so repeated requests for the same level share one object.
 * The fix changes only project configuration: `getElementToMakeWritable` names no file, and
 * `applyFix` ignores the problem descriptor.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSwitchLanguageLevelQuickFix implements LocalQuickFix {
  /**
   * Keyed by language level; `getInstance` adds entries and nothing in this class removes them.
   */
  static final HashMap<PhpLanguageLevel, PhpSwitchLanguageLevelQuickFix> fixCache = new HashMap<>();
  private final @NotNull PhpLanguageLevel myLanguageLevel;
  /**
   * Built once in the constructor from the level's presentable name and served as the family name.
   */
  private final @NotNull @IntentionFamilyName String myName;

  public PhpSwitchLanguageLevelQuickFix(@NotNull PhpLanguageLevel languageLevel) {
    this.myLanguageLevel = languageLevel;
    this.myName = PhpBundle.message("inspection.language.level.quick.fix.switch.language.level.name.0", this.myLanguageLevel.getPresentableName());
  }

  @Override
  public @NotNull String getFamilyName() {
    return myName;
  }

  @Override
  public @Nullable PsiElement getElementToMakeWritable(@NotNull final PsiFile file) {
    // Null means no file has to be made writable before the fix runs, since only configuration
    // changes.
    return null;
  }

  @Override
  public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
    // The level is set project-wide, whatever element the problem was reported on.
    PhpProjectConfigurationFacade.getInstance(project).setLanguageLevel(myLanguageLevel);
  }

  @SuppressWarnings("WeakerAccess")
  public static LocalQuickFix getInstance(@NotNull final PhpLanguageLevel languageLevel) {
    // The instance is created and stored on the first request for a level; later calls for that
    // level return the same object.
    PhpSwitchLanguageLevelQuickFix fix = fixCache.get(languageLevel);

    if (fix == null) {
      fix = new PhpSwitchLanguageLevelQuickFix(languageLevel);
      fixCache.put(languageLevel, fix);
    }

    return fix;
  }
}
