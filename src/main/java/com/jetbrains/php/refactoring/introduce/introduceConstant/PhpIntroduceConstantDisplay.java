/*
 * Contract between the introduce-constant presenter and its dialog. setData pushes in the names,
 * the occurrence count, the scope and the default choices, and the inherited settings getters read
 * back what the user chose.
 */
package com.jetbrains.php.refactoring.introduce.introduceConstant;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseDisplay;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBasePresenter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpIntroduceConstantDisplay extends PhpIntroduceBaseDisplay, PhpIntroduceConstantSettings {
  void setData(int occurrencesCount,
               String @NotNull [] suggestedNames,
               @NotNull PhpIntroduceBasePresenter.DisplayHandler handler,
               @Nullable PsiElement trueScope,
               boolean globalScope,
               PhpModifier.Access defaultAccess, boolean moveToClassByDefault);

  /**
   * Does nothing by default, so an implementation may ignore the all-occurrences preference.
   */
  default void setAllOccurrencesByDefault(boolean value) {
  }
}
