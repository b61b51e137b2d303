// Stand-in for the IDE platform's ComboBoxVisibilityPanel: the visibility chosen in a combo box.
package com.intellij.refactoring.ui;

import javax.swing.*;
import javax.swing.event.ChangeEvent;
import java.awt.*;
import java.util.Arrays;

public class ComboBoxVisibilityPanel<V> extends VisibilityPanelBase<V> {
  private final JComboBox<String> myComboBox;
  private final V[] myOptions;

  public ComboBoxVisibilityPanel(V[] options, String[] presentableNames) {
    super();
    myOptions = options;
    myComboBox = new JComboBox<>(presentableNames);
    setLayout(new BorderLayout());
    add(myComboBox, BorderLayout.CENTER);
    myComboBox.addActionListener(e -> stateChanged(new ChangeEvent(this)));
  }

  public ComboBoxVisibilityPanel(V[] options) {
    this(options, Arrays.stream(options).map(String::valueOf).toArray(String[]::new));
  }

  @Override
  public V getVisibility() {
    int index = myComboBox.getSelectedIndex();
    return index < 0 ? null : myOptions[index];
  }

  @Override
  public void setVisibility(V visibility) {
    for (int i = 0; i < myOptions.length; i++) {
      if (java.util.Objects.equals(myOptions[i], visibility)) {
        myComboBox.setSelectedIndex(i);
        return;
      }
    }
  }
}
