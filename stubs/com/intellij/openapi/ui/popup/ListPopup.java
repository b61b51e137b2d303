// Stand-in for the IDE platform's ListPopup: a popup showing the values of a list popup step.
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.NotNull;

public interface ListPopup extends JBPopup {
  @NotNull ListPopupStep getListStep();

  /** Chooses a value of the step, as a click on it would. */
  void handleSelect(boolean handleFinalChoices);
}
