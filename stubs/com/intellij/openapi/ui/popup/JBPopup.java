// Stand-in for the IDE platform's JBPopup: a lightweight popup window that can be shown and closed.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;
import com.intellij.ui.awt.RelativePoint;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;

public interface JBPopup extends Disposable {
  void show(@NotNull RelativePoint point);

  void showInBestPositionFor(@NotNull Editor editor);

  /** Shows the popup where the data context points (the focus center here). */
  default void showInBestPositionFor(@NotNull com.intellij.openapi.actionSystem.DataContext dataContext) { showInFocusCenter(); }

  void showInCenterOf(@NotNull Component component);

  void showUnderneathOf(@NotNull Component component);

  void showInScreenCoordinates(@NotNull Component owner, @NotNull Point point);

  void showInFocusCenter();

  void addListener(@NotNull JBPopupListener listener);

  void removeListener(@NotNull JBPopupListener listener);

  boolean isVisible();

  boolean isDisposed();

  void cancel();

  void closeOk(@Nullable InputEvent e);

  @Nullable JComponent getContent();

  void setRequestFocus(boolean requestFocus);
}
