/*
 * Settings for extract variable: the base settings, with the replace choice restated, plus whether
 * the new variable is embedded instead of concatenated.
 */
package com.jetbrains.php.refactoring.introduce.introduceVariable;

import com.intellij.refactoring.introduce.inplace.OccurrencesChooser;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseSettings;

public interface PhpIntroduceVariableSettings extends PhpIntroduceBaseSettings {
  @Override
  OccurrencesChooser.BaseReplaceChoice getReplaceChoice();

  boolean isEmbedVariable();
}
