// Stand-in for the IDE platform's ComboBox.
package com.intellij.openapi.ui;

import javax.swing.*;

public class ComboBox<E> extends JComboBox<E> {
  public ComboBox() { super(); }

  public ComboBox(E[] items) { super(items); }

  public ComboBox(ComboBoxModel<E> model) { super(model); }

  /**
   * Ignores width; the platform's applies it.
   */
  public ComboBox(ComboBoxModel<E> model, int width) { super(model); }

  public E getItem() {
    @SuppressWarnings("unchecked") E item = (E)getSelectedItem();
    return item;
  }

  public void setItem(E item) { setSelectedItem(item); }

  /** Makes the combo box this wide at least and by preference. */
  public void setMinimumAndPreferredWidth(int width) {
    java.awt.Dimension preferred = getPreferredSize();
    setPreferredSize(new java.awt.Dimension(width, preferred.height));
    setMinimumSize(new java.awt.Dimension(width, getMinimumSize().height));
  }
}
