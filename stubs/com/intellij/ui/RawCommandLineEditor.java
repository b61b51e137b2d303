// Stand-in for the IDE platform's RawCommandLineEditor: a text field for command line arguments.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;

public class RawCommandLineEditor extends JPanel implements TextAccessor {
  private final JTextField myTextField = new JTextField();
  private String myDialogCaption = "";

  public RawCommandLineEditor() {
    super(new BorderLayout());
    add(myTextField, BorderLayout.CENTER);
  }

  @Override
  public @NotNull String getText() { return myTextField.getText(); }

  @Override
  public void setText(@Nullable String text) { myTextField.setText(text); }

  public @NotNull JTextField getTextField() { return myTextField; }

  /**
   * Only stored: this stub has no expanded editor to title, unlike the platform's.
   */
  public void setDialogCaption(@Nullable String caption) { myDialogCaption = caption == null ? "" : caption; }

  public @NotNull String getDialogCaption() { return myDialogCaption; }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    myTextField.setEnabled(enabled);
  }

  public @NotNull javax.swing.text.Document getDocument() { return myTextField.getDocument(); }
}
