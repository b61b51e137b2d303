// Stand-in for the IDE platform's TitledSeparator: a title followed by a horizontal line.
package com.intellij.ui;

import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import java.awt.BorderLayout;

public class TitledSeparator extends JPanel {
  private final JLabel myLabel = new JLabel();

  public TitledSeparator() {
    this("", null);
  }

  public TitledSeparator(@Nullable String text) {
    this(text, null);
  }

  public TitledSeparator(@Nullable String text, @Nullable JComponent labelFor) {
    super(new BorderLayout(5, 0));
    myLabel.setText(text);
    myLabel.setLabelFor(labelFor);
    add(myLabel, BorderLayout.WEST);
    add(new JSeparator(), BorderLayout.CENTER);
  }

  public String getText() { return myLabel.getText(); }

  public void setText(@Nullable String text) { myLabel.setText(text); }

  public JLabel getLabel() { return myLabel; }

  public void setLabelFor(@Nullable java.awt.Component component) { myLabel.setLabelFor(component); }
}
