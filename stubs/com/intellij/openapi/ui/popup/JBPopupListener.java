// Stand-in for the IDE platform's JBPopupListener: told when a popup is about to show and when it closes.
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.NotNull;

public interface JBPopupListener {
  default void beforeShown(@NotNull LightweightWindowEvent event) {
  }

  default void onClosed(@NotNull LightweightWindowEvent event) {
  }
}
