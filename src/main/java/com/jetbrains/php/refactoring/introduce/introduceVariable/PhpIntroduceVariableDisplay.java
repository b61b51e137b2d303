/*
 * Contract for the extract variable dialog. It is both a display and the settings, so a presenter
 * can hand the display over as its settings. setData also says whether the embedding options
 * should be shown.
 */
package com.jetbrains.php.refactoring.introduce.introduceVariable;

import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseDisplay;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBasePresenter;

import org.jetbrains.annotations.NotNull;

public interface PhpIntroduceVariableDisplay extends PhpIntroduceBaseDisplay, PhpIntroduceVariableSettings {

  void setData(int occurrencesCount,
               final String @NotNull [] names,
               @NotNull final PhpIntroduceBasePresenter.DisplayHandler displayHandler, boolean showEmbedOptionsPanel);

  @Override
  boolean isEmbedVariable();
}
