/*
 * Shows a two-option panel for choosing how a Docker Compose interpreter reaches its container:
 * attach to a running one (EXEC) or start a new one (RUN). The constructor builds the Swing
 * components and then selects the button matching the given command. getStartCommand turns the
 * selection back into a command. Button captions come from the PHP message bundle, with mnemonics
 * parsed from '&' markers.
 */
package com.jetbrains.php.remote.docker.compose;

import com.intellij.DynamicBundle;
import com.intellij.ui.components.JBRadioButton;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class PhpDockerComposeLifecycle {
  private JPanel myMainPanel;
  private JBRadioButton myStartBeforeAndStopAfter;
  private JBRadioButton myConnectToExistingContainer;

  public PhpDockerComposeLifecycle(@NotNull PhpDockerComposeStartCommand startCommand) {
    // The UI must be built first, because the radio button fields stay null until this call
    // assigns them.
    $$$setupUI$$$();
    if (startCommand == PhpDockerComposeStartCommand.EXEC) {
      myConnectToExistingContainer.setSelected(true);
    } else {
      myStartBeforeAndStopAfter.setSelected(true);
    }
  }

  public JPanel getMainPanel() {
    return myMainPanel;
  }

  @NotNull
  public PhpDockerComposeStartCommand getStartCommand() {
    // Only one button is checked, because the ButtonGroup guarantees that exactly one is selected
    // after construction.
    return myConnectToExistingContainer.isSelected() ? PhpDockerComposeStartCommand.EXEC : PhpDockerComposeStartCommand.RUN;
  }

  // Builds the panel with the two mutually exclusive lifecycle radio buttons
  private void $$$setupUI$$$() {
    JPanel panel = new JPanel();
    myMainPanel = panel;
    panel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    // The spacer fills the last of three rows, below the two buttons in rows 0 and 1.
    panel.add(new Spacer(), new GridConstraints(2, 0, 1, 1, 0, 2, 1, 6, null, null, null));
    JBRadioButton connectButton = new JBRadioButton();
    myConnectToExistingContainer = connectButton;
    $$$loadButtonText$$$(connectButton,
                         DynamicBundle.getBundle("messages/PhpBundle", PhpDockerComposeLifecycle.class)
                           .getString("docker.compose.radio.button.connect.to.existing.container.docker.compose.exec"));
    panel.add(connectButton, new GridConstraints(1, 0, 1, 1, 8, 0, 3, 0, null, null, null));
    JBRadioButton startButton = new JBRadioButton();
    myStartBeforeAndStopAfter = startButton;
    $$$loadButtonText$$$(startButton,
                         DynamicBundle.getBundle("messages/PhpBundle", PhpDockerComposeLifecycle.class)
                           .getString("docker.compose.radio.button.always.start.a.new.container.docker.compose.run"));
    panel.add(startButton, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));
    // Grouping makes selecting one button clear the other.
    ButtonGroup group = new ButtonGroup();
    group.add(connectButton);
    group.add(startButton);
  }

  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }

  // Sets the button text, treating the first single '&' as the mnemonic marker and "&&" as a literal '&'
  private void $$$loadButtonText$$$(AbstractButton button, String text) {
    StringBuffer buffer = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        // Skips past the '&' to the character it marks.
        i++;
        // A trailing lone '&' has nothing to mark and is dropped from the caption.
        if (i == text.length()) {
          break;
        }
        // Only the first marked character becomes the mnemonic. For "&&" the second '&' fails this
        // test and is appended as a literal. Example: "&Start && stop" yields text "Start & stop",
        // mnemonic 'S', index 0.
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          // The index is the position in the cleaned text, not the raw text, so removed '&'
          // characters are not counted.
          mnemonicIndex = buffer.length();
        }
      }
      buffer.append(text.charAt(i));
    }
    button.setText(buffer.toString());
    if (haveMnemonic) {
      button.setMnemonic(mnemonic);
      button.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
