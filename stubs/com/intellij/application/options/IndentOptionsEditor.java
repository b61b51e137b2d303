// Stand-in for the IDE platform's IndentOptionsEditor: the fields of the indent options (a plain Swing panel).
package com.intellij.application.options;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import org.jetbrains.annotations.NotNull;

import javax.swing.*;

public class IndentOptionsEditor {
  private final JPanel myPanel = new JPanel();
  protected JCheckBox myCbUseTab;
  protected JTextField myTabSizeField;
  protected JTextField myIndentField;
  protected JTextField myContinuationIndentField;

  public JPanel createPanel() {
    myPanel.setLayout(new BoxLayout(myPanel, BoxLayout.Y_AXIS));
    addComponents();
    return myPanel;
  }

  protected void addComponents() {
    myCbUseTab = new JCheckBox("Use tab character");
    add(myCbUseTab);
    myTabSizeField = new JTextField(4);
    add(new JLabel("Tab size:"));
    add(myTabSizeField);
    myIndentField = new JTextField(4);
    add(new JLabel("Indent:"));
    add(myIndentField);
    myContinuationIndentField = new JTextField(4);
    add(new JLabel("Continuation indent:"));
    add(myContinuationIndentField);
  }

  protected void add(@NotNull JComponent component) {
    myPanel.add(component);
  }

  protected static boolean isFieldModified(@NotNull JCheckBox checkBox, boolean value) {
    return checkBox.isSelected() != value;
  }

  protected static boolean isFieldModified(@NotNull JTextField textField, int value) {
    try {
      return Integer.parseInt(textField.getText().trim()) != value;
    }
    catch (NumberFormatException e) {
      return false;
    }
  }

  private static int read(@NotNull JTextField field, int old) {
    try {
      return Integer.parseInt(field.getText().trim());
    }
    catch (NumberFormatException e) {
      return old;
    }
  }

  public boolean isModified(CodeStyleSettings settings, CommonCodeStyleSettings.IndentOptions options) {
    return isFieldModified(myCbUseTab, options.USE_TAB_CHARACTER) || isFieldModified(myTabSizeField, options.TAB_SIZE) ||
           isFieldModified(myIndentField, options.INDENT_SIZE) || isFieldModified(myContinuationIndentField, options.CONTINUATION_INDENT_SIZE);
  }

  public void apply(CodeStyleSettings settings, CommonCodeStyleSettings.IndentOptions options) {
    options.USE_TAB_CHARACTER = myCbUseTab.isSelected();
    options.TAB_SIZE = read(myTabSizeField, options.TAB_SIZE);
    options.INDENT_SIZE = read(myIndentField, options.INDENT_SIZE);
    options.CONTINUATION_INDENT_SIZE = read(myContinuationIndentField, options.CONTINUATION_INDENT_SIZE);
  }

  public void reset(@NotNull CodeStyleSettings settings, @NotNull CommonCodeStyleSettings.IndentOptions options) {
    myCbUseTab.setSelected(options.USE_TAB_CHARACTER);
    myTabSizeField.setText(String.valueOf(options.TAB_SIZE));
    myIndentField.setText(String.valueOf(options.INDENT_SIZE));
    myContinuationIndentField.setText(String.valueOf(options.CONTINUATION_INDENT_SIZE));
  }

  public void setEnabled(boolean enabled) {
    // Only the panel's own enabled state changes, not its fields', unlike the platform, which
    // enables or disables each field.
    myPanel.setEnabled(enabled);
  }
}
