// Stand-in for the IDE platform's InspectionOptionsPanel: a vertical panel of an inspection's options.
package com.intellij.codeInspection.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.Component;

public class InspectionOptionsPanel extends JPanel {
  public InspectionOptionsPanel() {
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
  }

  /** Adds the component below the ones added before, left-aligned. */
  public void addComponent(@NotNull JComponent component) {
    component.setAlignmentX(Component.LEFT_ALIGNMENT);
    add(component);
  }

  /** Adds the component with a label in front of it. */
  public void addLabeledRow(@NotNull String labelText, @NotNull JComponent component) {
    addRow(new JLabel(labelText), component);
  }

  /** Adds one row: the label, then the component. */
  public void addRow(@NotNull Component label, @NotNull Component component) {
    JPanel row = new JPanel();
    row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
    row.add(label);
    row.add(component);
    addComponent(row);
  }
}
