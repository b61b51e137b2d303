// Stand-in for the IDE platform's SimpleListCellRenderer: renders each list item as a text label.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import java.awt.Component;
import java.util.function.Function;

public abstract class SimpleListCellRenderer<T> extends JLabel implements ListCellRenderer<T> {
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

  /** A label in the list's colours (its selection colours for the selected item) with the text customize sets. */
  @Override
  public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected, boolean cellHasFocus) {
    setOpaque(true);
    setText(value == null ? "" : value.toString());
    setIcon(null);
    setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
    setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
    setFont(list.getFont());
    customize(list, value, index, isSelected, cellHasFocus);
    return this;
  }

  /** Fills the label shown for a list item. */
  public interface Customizer<T> {
    void customize(@NotNull com.intellij.ui.components.JBLabel label, T value, int index);
  }

  /** A renderer that shows each item in a label the customizer fills (with the list's selection colors). */
  public static <T> @NotNull SimpleListCellRenderer<T> create(@NotNull Customizer<? super T> customizer) {
    return new SimpleListCellRenderer<>() {
      @Override
      public void customize(@NotNull JList<? extends T> list, @Nullable T value, int index, boolean selected, boolean hasFocus) {
      }

      @Override
      public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected, boolean cellHasFocus) {
        com.intellij.ui.components.JBLabel label = new com.intellij.ui.components.JBLabel();
        label.setOpaque(true);
        label.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        label.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        label.setFont(list.getFont());
        customizer.customize(label, value, index);
        return label;
      }
    };
  }
}
