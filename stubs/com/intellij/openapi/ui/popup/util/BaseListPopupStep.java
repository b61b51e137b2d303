// Stand-in for the IDE platform's BaseListPopupStep: a list popup step over a fixed list of values.
package com.intellij.openapi.ui.popup.util;

import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.ListSeparator;
import com.intellij.openapi.ui.popup.MnemonicNavigationFilter;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.SpeedSearchFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseListPopupStep<T> implements ListPopupStep<T> {
  private String myTitle;
  private final List<T> myValues = new ArrayList<>();
  private final List<Icon> myIcons = new ArrayList<>();
  private int myDefaultOptionIndex = -1;
  private Runnable myFinalRunnable;

  public BaseListPopupStep() {
  }

  @SafeVarargs
  public BaseListPopupStep(@Nullable String title, T @NotNull ... values) {
    this(title, Arrays.asList(values));
  }

  public BaseListPopupStep(@Nullable String title, @NotNull List<? extends T> values) {
    this(title, values, new ArrayList<>());
  }

  public BaseListPopupStep(@Nullable String title, @NotNull List<? extends T> values, @NotNull List<? extends Icon> icons) {
    init(title, values, icons);
  }

  protected final void init(@Nullable String title, @NotNull List<? extends T> values, @Nullable List<? extends Icon> icons) {
    myTitle = title;
    myValues.clear();
    myValues.addAll(values);
    myIcons.clear();
    if (icons != null) myIcons.addAll(icons);
  }

  @Override
  public @Nullable String getTitle() {
    return myTitle;
  }

  @Override
  public @NotNull List<T> getValues() {
    return myValues;
  }

  @Override
  public @Nullable PopupStep<?> onChosen(T selectedValue, boolean finalChoice) {
    return FINAL_CHOICE;
  }

  @Override
  public boolean hasSubstep(T selectedValue) {
    return false;
  }

  @Override
  public void canceled() {
  }

  @Override
  public boolean isMnemonicsNavigationEnabled() {
    return false;
  }

  @Override
  public @Nullable MnemonicNavigationFilter<T> getMnemonicNavigationFilter() {
    return null;
  }

  @Override
  public boolean isSpeedSearchEnabled() {
    return false;
  }

  @Override
  public @Nullable SpeedSearchFilter<T> getSpeedSearchFilter() {
    return null;
  }

  @Override
  public boolean isAutoSelectionEnabled() {
    return true;
  }

  /** Remembers what runs once the popup has closed, and ends the popup. */
  public PopupStep<?> doFinalStep(@Nullable Runnable runnable) {
    myFinalRunnable = runnable;
    return FINAL_CHOICE;
  }

  @Override
  public @Nullable Runnable getFinalRunnable() {
    return myFinalRunnable;
  }

  @Override
  public boolean isSelectable(T value) {
    return true;
  }

  @Override
  public @Nullable Icon getIconFor(T value) {
    int index = myValues.indexOf(value);
    return index >= 0 && index < myIcons.size() ? myIcons.get(index) : null;
  }

  @Override
  public @NotNull String getTextFor(T value) {
    return String.valueOf(value);
  }

  @Override
  public @Nullable ListSeparator getSeparatorAbove(T value) {
    return null;
  }

  @Override
  public int getDefaultOptionIndex() {
    return myDefaultOptionIndex;
  }

  public void setDefaultOptionIndex(int index) {
    myDefaultOptionIndex = index;
  }
}
