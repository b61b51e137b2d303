// Stand-in for the IDE platform's PopupStep: one step of a popup, answering what a choice leads to.
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.Nullable;

public interface PopupStep<T> {
  PopupStep FINAL_CHOICE = null;

  @Nullable String getTitle();

  @Nullable PopupStep<?> onChosen(T selectedValue, boolean finalChoice);

  boolean hasSubstep(T selectedValue);

  void canceled();

  boolean isMnemonicsNavigationEnabled();

  @Nullable MnemonicNavigationFilter<T> getMnemonicNavigationFilter();

  boolean isSpeedSearchEnabled();

  @Nullable SpeedSearchFilter<T> getSpeedSearchFilter();

  boolean isAutoSelectionEnabled();

  @Nullable Runnable getFinalRunnable();
}
