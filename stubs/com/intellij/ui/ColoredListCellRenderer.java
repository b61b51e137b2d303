// Stand-in for the IDE platform's ColoredListCellRenderer: subclasses append the text of each list item.
package com.intellij.ui;

import javax.swing.*;
import java.awt.*;

public abstract class ColoredListCellRenderer<T> extends SimpleColoredComponent implements ListCellRenderer<T> {
  @Override
  public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
    clear();
    setOpaque(true);
    setBackground(selected ? list.getSelectionBackground() : list.getBackground());
    setForeground(selected ? list.getSelectionForeground() : list.getForeground());
    customizeCellRenderer(list, value, index, selected, hasFocus);
    return this;
  }

  protected abstract void customizeCellRenderer(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus);
}
