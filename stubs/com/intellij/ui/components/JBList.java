// Stand-in for the IDE platform's JBList.
package com.intellij.ui.components;

import com.intellij.util.NotNullFunction;

import javax.swing.*;
import java.awt.*;
import java.util.Collection;

public class JBList<E> extends JList<E> {
  public JBList() { super(); }

  public JBList(ListModel<E> model) { super(model); }

  @SuppressWarnings("unchecked")
  public JBList(Collection<? extends E> items) { super((E[])items.toArray()); }

  /** Renders each item with the component the function returns for it. */
  public void installCellRenderer(NotNullFunction<? super E, ? extends JComponent> fun) {
    setCellRenderer(new ListCellRenderer<E>() {
      @Override
      public Component getListCellRendererComponent(JList<? extends E> list, E value, int index, boolean isSelected, boolean cellHasFocus) {
        JComponent component = fun.fun(value);
        component.setOpaque(true);
        component.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        component.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        return component;
      }
    });
  }
}
