/*
 * Lists configuration factories by their presentable name in a popup and draws a separator above
 * each factory whose name is in the set given by the add action. Choosing an entry finishes the
 * popup and then calls the add action's addConfiguration for that factory.
 */
package com.jetbrains.php.testFramework;

import com.intellij.openapi.ui.popup.ListSeparator;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class PhpTestFrameworksFactoryPopupStep extends BaseListPopupStep<PhpTestFrameworkConfigurationFactory> {
  /**
   * Matching is by presentable name, so factories that share a name either all get a separator or
   * none does.
   */
  final Set isSeparatorsAbove;
  final PhpTestFrameworksConfigurable.PhpTestFrameworksAddAction addAction;

  PhpTestFrameworksFactoryPopupStep(PhpTestFrameworksConfigurable.PhpTestFrameworksAddAction addAction, String title, List factories, Set set) {
    super(title, factories);
    this.addAction = addAction;
    isSeparatorsAbove = set;
  }

  @Override
  public ListSeparator getSeparatorAbove(PhpTestFrameworkConfigurationFactory value) {
    if (isSeparatorsAbove.contains(value.getPresentableName())) {
      return new ListSeparator();
    }
    return null;
  }

  @Override
  public @NotNull String getTextFor(PhpTestFrameworkConfigurationFactory value) {
    return value.getPresentableName();
  }

  @Override
  public PopupStep onChosen(final PhpTestFrameworkConfigurationFactory selectedValue, boolean finalChoice) {
    // doFinalStep closes the popup and runs the addition as its final step.
    return doFinalStep(() -> addAction.addConfiguration(selectedValue));
  }
}
