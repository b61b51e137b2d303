// Stand-in for the IDE platform's CodeStyleSettingsCustomizable: what a settings page shows of the code style options.
package com.intellij.psi.codeStyle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CodeStyleSettingsCustomizable {
  enum OptionAnchor { NONE, BEFORE, AFTER }

  int[] WRAP_VALUES = CodeStyleSettingsCustomizableOptions.getInstance().WRAP_VALUES;
  int[] WRAP_VALUES_FOR_SINGLETON = CodeStyleSettingsCustomizableOptions.getInstance().WRAP_VALUES_FOR_SINGLETON;
  int[] BRACE_VALUES = CodeStyleSettingsCustomizableOptions.getInstance().BRACE_VALUES;
  int[] BRACE_PLACEMENT_VALUES = CodeStyleSettingsCustomizableOptions.getInstance().BRACE_PLACEMENT_VALUES;

  default void showAllStandardOptions() {
  }

  default void showStandardOptions(String... optionNames) {
  }

  default void showCustomOption(@NotNull Class<? extends CustomCodeStyleSettings> settingsClass, @NotNull String fieldName,
                                @NotNull String title, @Nullable String groupName, Object... options) {
  }

  default void showCustomOption(@NotNull Class<? extends CustomCodeStyleSettings> settingsClass, @NotNull String fieldName,
                                @NotNull String title, @Nullable String groupName, @Nullable OptionAnchor anchor,
                                @Nullable String anchorFieldName, Object... options) {
  }

  default void renameStandardOption(@NotNull String fieldName, @NotNull String newTitle) {
  }

  default void moveStandardOption(@NotNull String fieldName, @NotNull String newGroup) {
  }
}
