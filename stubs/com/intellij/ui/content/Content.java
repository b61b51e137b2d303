// Stand-in for the IDE platform's Content: a tab of a tool window.
package com.intellij.ui.content;

import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface Content extends UserDataHolder {
  JComponent getComponent();

  String getDisplayName();

  void setIcon(@Nullable Icon icon);

  @Nullable Icon getIcon();

  com.intellij.openapi.util.Key<Boolean> PINNED_KEY = com.intellij.openapi.util.Key.create("Content.pinned");
  com.intellij.openapi.util.Key<Boolean> PINNABLE_KEY = com.intellij.openapi.util.Key.create("Content.pinnable");
  com.intellij.openapi.util.Key<Boolean> CLOSEABLE_KEY = com.intellij.openapi.util.Key.create("Content.closeable");
  com.intellij.openapi.util.Key<String> HELP_ID_KEY = com.intellij.openapi.util.Key.create("Content.helpId");

  /** A pinned tab is kept when new runs would replace it. */
  default boolean isPinned() { return Boolean.TRUE.equals(getUserData(PINNED_KEY)); }

  default void setPinned(boolean pinned) { putUserData(PINNED_KEY, pinned); }

  default boolean isPinnable() { return !Boolean.FALSE.equals(getUserData(PINNABLE_KEY)); }

  default void setPinnable(boolean pinnable) { putUserData(PINNABLE_KEY, pinnable); }

  default boolean isCloseable() { return !Boolean.FALSE.equals(getUserData(CLOSEABLE_KEY)); }

  default void setCloseable(boolean closeable) { putUserData(CLOSEABLE_KEY, closeable); }

  default @Nullable String getHelpId() { return getUserData(HELP_ID_KEY); }

  default void setHelpId(@Nullable String helpId) { putUserData(HELP_ID_KEY, helpId); }

  /** What is disposed together with the tab when it is released. */
  com.intellij.openapi.util.Key<com.intellij.openapi.Disposable> DISPOSER_KEY = com.intellij.openapi.util.Key.create("Content.disposer");

  default com.intellij.openapi.Disposable getDisposer() { return getUserData(DISPOSER_KEY); }

  default void setDisposer(com.intellij.openapi.Disposable disposer) { putUserData(DISPOSER_KEY, disposer); }

  /** Frees what the tab holds once it is removed. */
  default void release() { }
}
