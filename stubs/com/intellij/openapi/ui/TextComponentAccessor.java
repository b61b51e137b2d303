// Stand-in for the IDE platform's TextComponentAccessor: reads and writes the text of a component.
package com.intellij.openapi.ui;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import java.awt.Component;

public interface TextComponentAccessor<T extends Component> {
  TextComponentAccessor<JTextField> TEXT_FIELD_WHOLE_TEXT = new TextComponentAccessor<>() {
    @Override
    public String getText(JTextField component) { return component.getText(); }

    @Override
    public void setText(JTextField component, String text) { component.setText(text); }
  };

  TextComponentAccessor<JComboBox<?>> STRING_COMBOBOX_WHOLE_TEXT = new TextComponentAccessor<>() {
    @Override
    public String getText(JComboBox<?> component) {
      Object item = component.isEditable() ? component.getEditor().getItem() : component.getSelectedItem();
      return item == null ? "" : item.toString();
    }

    @Override
    public void setText(JComboBox<?> component, String text) { component.getEditor().setItem(text); }
  };

  String getText(T component);

  void setText(T component, String text);
}
