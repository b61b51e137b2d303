// Stand-in for the IDE platform's EditKeymapsDialog: the keymap settings opened at one action (without a screen it closes as cancelled).
package com.intellij.openapi.keymap.impl.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class EditKeymapsDialog extends DialogWrapper {
  private final String myActionToSelect;

  public EditKeymapsDialog(@Nullable Project project, @Nullable String actionToSelect) {
    super(project);
    myActionToSelect = actionToSelect;
    setTitle("Keymap");
    init();
  }

  public @Nullable String getActionToSelect() {
    return myActionToSelect;
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    // Only a label here, not the platform's keymap editor.
    return new JLabel(myActionToSelect == null ? "" : myActionToSelect);
  }
}
