// Stand-in for the IDE platform's Balloon: a message bubble pointing at a place on the screen.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.ui.awt.RelativePoint;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public interface Balloon extends Disposable {
  enum Position {below, above, atLeft, atRight}

  void show(@NotNull RelativePoint target, @NotNull Position preferredPosition);

  void showInCenterOf(@NotNull JComponent component);

  void addListener(@NotNull JBPopupListener listener);

  void hide();

  boolean isDisposed();
}
