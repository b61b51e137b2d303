// Stand-in for the IDE platform's ComboboxWithBrowseButton: a combo box with a "..." button.
package com.intellij.ui;

import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComboBox;

@SuppressWarnings("rawtypes")
public class ComboboxWithBrowseButton extends ComponentWithBrowseButton<JComboBox> {
  public ComboboxWithBrowseButton() {
    this(new ComboBox<>());
  }

  public ComboboxWithBrowseButton(@NotNull JComboBox comboBox) {
    super(comboBox, null);
  }

  public JComboBox getComboBox() {
    return getChildComponent();
  }
}
