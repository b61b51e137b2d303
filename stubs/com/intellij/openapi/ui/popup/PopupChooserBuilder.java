// Stand-in for the IDE platform's PopupChooserBuilder: a popup around a list whose chosen items go to callbacks.
package com.intellij.openapi.ui.popup;

import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import java.util.ArrayList;
import java.util.List;

public class PopupChooserBuilder<T> implements IPopupChooserBuilder<T> {
  private final JList<T> myList;
  private final List<JBPopupListener> myListeners = new ArrayList<>();
  private String myTitle;
  private Runnable myChosenRunnable;
  private Consumer<? super T> myChosenCallback;
  private Consumer<? super T> mySelectedCallback;
  private Consumer<? super java.util.Set<? extends T>> myItemsChosenCallback;
  private boolean myRequestFocus;

  public PopupChooserBuilder(@NotNull JList<T> list) {
    myList = list;
    myList.addListSelectionListener(e -> {
      if (mySelectedCallback != null && !e.getValueIsAdjusting()) mySelectedCallback.consume(myList.getSelectedValue());
    });
  }

  public @NotNull JComponent getChooserComponent() {
    return myList;
  }

  public String getTitle() {
    return myTitle;
  }

  @Override
  public PopupChooserBuilder<T> setRenderer(ListCellRenderer<? super T> renderer) {
    myList.setCellRenderer(renderer);
    return this;
  }

  @Override
  public @NotNull PopupChooserBuilder<T> setItemChosenCallback(@NotNull Consumer<? super T> callback) {
    myChosenCallback = callback;
    return this;
  }

  @Override
  public @NotNull PopupChooserBuilder<T> setItemsChosenCallback(@NotNull Consumer<? super java.util.Set<? extends T>> callback) {
    myItemsChosenCallback = callback;
    return this;
  }

  public @NotNull PopupChooserBuilder<T> setItemChoosenCallback(@NotNull Runnable runnable) {
    myChosenRunnable = runnable;
    return this;
  }

  @Override
  public @NotNull PopupChooserBuilder<T> setItemSelectedCallback(Consumer<? super T> callback) {
    mySelectedCallback = callback;
    return this;
  }

  @Override
  public @NotNull PopupChooserBuilder<T> setTitle(@Nullable String title) {
    myTitle = title;
    return this;
  }

  @Override
  public @NotNull PopupChooserBuilder<T> setMovable(boolean movable) {
    return this;
  }

  @Override
  public @NotNull PopupChooserBuilder<T> setResizable(boolean resizable) {
    return this;
  }

  @Override
  public @NotNull PopupChooserBuilder<T> setRequestFocus(boolean requestFocus) {
    myRequestFocus = requestFocus;
    return this;
  }

  @Override
  public @NotNull PopupChooserBuilder<T> setSelectionMode(int selection) {
    myList.setSelectionMode(selection);
    return this;
  }

  @Override
  public @NotNull PopupChooserBuilder<T> addListener(@NotNull JBPopupListener listener) {
    myListeners.add(listener);
    return this;
  }

  /** The popup's closeOk hands the selected values to the chosen callbacks. */
  @Override
  public @NotNull JBPopup createPopup() {
    JBPopupFactory.PlainPopup popup = new JBPopupFactory.PlainPopup(new JScrollPane(myList), myTitle, () -> {
      if (myChosenRunnable != null) myChosenRunnable.run();
      if (myChosenCallback != null) {
        for (T value : myList.getSelectedValuesList()) myChosenCallback.consume(value);
      }
      if (myItemsChosenCallback != null) myItemsChosenCallback.consume(new java.util.LinkedHashSet<>(myList.getSelectedValuesList()));
    });
    // PlainPopup ignores this flag, so no focus is requested in this stub.
    popup.setRequestFocus(myRequestFocus);
    for (JBPopupListener listener : myListeners) popup.addListener(listener);
    return popup;
  }
}
