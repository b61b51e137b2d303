// Stand-in for the IDE platform's SimpleListCellRenderer: renders each list item as a text label.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import java.awt.Component;
import java.util.function.Function;

public abstract class SimpleListCellRenderer<T> extends DefaultListCellRenderer {
  /** A renderer showing the text the getter gives for each item, or the null text for a missing item. */
  public static <T> @NotNull SimpleListCellRenderer<T> create(@NotNull String nullValue, @NotNull Function<? super T, String> getter) {
    return new SimpleListCellRenderer<>() {
      @Override
      public void customize(@NotNull JList<? extends T> list, @Nullable T value, int index, boolean selected, boolean hasFocus) {
        setText(value == null ? nullValue : getter.apply(value));
      }
    };
  }

  public abstract void customize(@NotNull JList<? extends T> list, @Nullable T value, int index, boolean selected, boolean hasFocus);

  @Override
  @SuppressWarnings("unchecked")
  public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    customize((JList<? extends T>)list, (T)value, index, isSelected, cellHasFocus);
    return this;
  }
}
