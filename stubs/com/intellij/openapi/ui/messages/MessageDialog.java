// Stand-in for the IDE platform's MessageDialog (a message with an icon and one button per option).
package com.intellij.openapi.ui.messages;

import com.intellij.openapi.ui.DialogWrapper;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.*;
import java.awt.event.ActionEvent;

public class MessageDialog extends DialogWrapper {
  protected @Nls String myMessage;
  public String[] myOptions = new String[0];
  protected int myDefaultOptionIndex = -1;
  protected int myFocusedOptionIndex = -1;
  protected @Nullable Icon myIcon;
  private @Nullable String myHelpId;

  protected MessageDialog() {
    super(false);
  }

  protected void _init(@Nls String title, @Nls String message, String[] options, int defaultOptionIndex, int focusedOptionIndex,
                       @Nullable Icon icon, @Nullable DoNotAskOption doNotAskOption, @Nullable String helpId) {
    setTitle(title);
    myMessage = message;
    myOptions = options;
    myDefaultOptionIndex = defaultOptionIndex;
    // This is only stored, and no button gets focus from it in this stub; the platform focuses the
    // option at this index.
    myFocusedOptionIndex = focusedOptionIndex;
    myIcon = icon;
    myHelpId = helpId;
    setDoNotAskOption(doNotAskOption);
    init();
  }

  @Override
  protected @Nullable String getHelpId() { return myHelpId; }

  /** One action for each option; the option's index is the exit code. */
  @Override
  protected Action[] createActions() {
    Action[] actions = new Action[myOptions.length];
    for (int i = 0; i < myOptions.length; i++) {
      int exitCode = i;
      actions[i] = new AbstractAction(myOptions[i]) {
        @Override public void actionPerformed(ActionEvent e) { close(exitCode, true); }
      };
      if (i == myDefaultOptionIndex) actions[i].putValue(DEFAULT_ACTION, Boolean.TRUE);
    }
    return actions;
  }

  @Override
  protected @Nullable JComponent createCenterPanel() { return null; }

  @Override
  protected @Nullable JComponent createNorthPanel() {
    JPanel panel = createIconPanel();
    panel.add(createMessagePanel(), BorderLayout.CENTER);
    return panel;
  }

  /** A panel with the dialog's icon on the west side. */
  protected JPanel createIconPanel() {
    JPanel panel = new JPanel(new BorderLayout(15, 0));
    if (myIcon != null) panel.add(new JLabel(myIcon), BorderLayout.WEST);
    return panel;
  }

  /** A panel with the dialog's message in the middle. */
  protected JPanel createMessagePanel() {
    JPanel panel = new JPanel(new BorderLayout());
    if (myMessage != null) panel.add(new JLabel(myMessage), BorderLayout.CENTER);
    return panel;
  }
}
