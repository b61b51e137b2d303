// Stand-in for the IDE platform's IPopupChooserBuilder: sets up a popup that lets the user choose items of a list.
package com.intellij.openapi.ui.popup;

import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.ListCellRenderer;

public interface IPopupChooserBuilder<T> {
  IPopupChooserBuilder<T> setRenderer(ListCellRenderer<? super T> renderer);

  @NotNull IPopupChooserBuilder<T> setItemChosenCallback(@NotNull Consumer<? super T> callback);

  /** The callback gets all items chosen at once (for a multiple selection). */
  default @NotNull IPopupChooserBuilder<T> setItemsChosenCallback(@NotNull Consumer<? super java.util.Set<? extends T>> callback) {
    // This throws unless an implementation overrides it; the platform's chooser accepts several
    // chosen items.
    throw new UnsupportedOperationException("this chooser takes one item at a time");
  }

  @NotNull IPopupChooserBuilder<T> setItemSelectedCallback(Consumer<? super T> callback);

  @NotNull IPopupChooserBuilder<T> setTitle(@Nullable String title);

  @NotNull IPopupChooserBuilder<T> setMovable(boolean movable);

  @NotNull IPopupChooserBuilder<T> setResizable(boolean resizable);

  @NotNull IPopupChooserBuilder<T> setRequestFocus(boolean requestFocus);

  @NotNull IPopupChooserBuilder<T> setSelectionMode(int selection);

  @NotNull IPopupChooserBuilder<T> addListener(@NotNull JBPopupListener listener);

  @NotNull JBPopup createPopup();
}
