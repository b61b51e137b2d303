/*
 * Shows four checkboxes for advanced debugger settings and moves their values to and from two
 * state objects. Three flags live in the project-level state; the Xdebug resolved-breakpoint flag
 * lives in the application-level state. The constructor builds every component first, so all
 * fields are set before any other method runs. reset copies state into the boxes, isModified
 * compares the same four pairs, and apply writes the boxes back, so a new flag must be added to
 * all three.
 */
package com.jetbrains.php.debug;

import com.intellij.DynamicBundle;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Container;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class PhpDebugAdvancedConfigurationsForm {

  /**
   * Returned to callers as the form's component; during setup it is itself placed inside a
   * one-cell wrapper panel.
   */
  private JPanel myMainPanel;
  private JBCheckBox myPassConfigurationOptionsCheckBox;
  private JBCheckBox myNotifyIfSessionIsStoppedCheckBox;
  private JCheckBox myDetectPathMappingsFromCheckBox;
  private JBCheckBox myXdebugNotifyResolvedBreakpointsCheckBox;

  public PhpDebugAdvancedConfigurationsForm() {
    // Must run first: each checkbox field stays null until the layout is built, and the other
    // methods use the fields without checks.
    $$$setupUI$$$();
  }

  @NotNull
  public JComponent getMainComponent() {
    return myMainPanel;
  }

  /**
   * Returns true at the first flag whose stored value differs from its checkbox, and false only
   * when all four pairs match.
   */
  public boolean isModified(@NotNull final PhpProjectDebugConfiguration.State state,
                            @NotNull final PhpApplicationDebugConfiguration.State appState) {
    if (state.isDetectPathMappingsFromDeploymentConfigurations() != myDetectPathMappingsFromCheckBox.isSelected()) {
      return true;
    }
    if (state.isLocalPassConfigurationOptions() != myPassConfigurationOptionsCheckBox.isSelected()) {
      return true;
    }
    if (state.isNotifyIfSessionWasFinishedWithoutBeingPaused() != myNotifyIfSessionIsStoppedCheckBox.isSelected()) {
      return true;
    }
    if (appState.isXdebugNotifyAboutResolvedBreakpoints() != myXdebugNotifyResolvedBreakpointsCheckBox.isSelected()) {
      return true;
    }
    return false;
  }

  /**
   * Writes every checkbox into its state even when unchanged; the first three go to the project
   * state and the last to the application state.
   */
  public void apply(@NotNull final PhpProjectDebugConfiguration.State state,
                    @NotNull final PhpApplicationDebugConfiguration.State appState) {
    state.setDetectPathMappingsFromDeploymentConfigurations(myDetectPathMappingsFromCheckBox.isSelected());
    state.setLocalPassConfigurationOptions(myPassConfigurationOptionsCheckBox.isSelected());
    state.setNotifyIfSessionWasFinishedWithoutBeingPaused(myNotifyIfSessionIsStoppedCheckBox.isSelected());
    appState.setXdebugNotifyAboutResolvedBreakpoints(myXdebugNotifyResolvedBreakpointsCheckBox.isSelected());
  }

  /**
   * Mirrors apply over the same four pairs, so right after reset, with the states unchanged,
   * isModified returns false.
   */
  public void reset(@NotNull final PhpProjectDebugConfiguration.State state,
                    @NotNull final PhpApplicationDebugConfiguration.State appState) {
    myDetectPathMappingsFromCheckBox.setSelected(state.isDetectPathMappingsFromDeploymentConfigurations());
    myPassConfigurationOptionsCheckBox.setSelected(state.isLocalPassConfigurationOptions());
    myNotifyIfSessionIsStoppedCheckBox.setSelected(state.isNotifyIfSessionWasFinishedWithoutBeingPaused());
    myXdebugNotifyResolvedBreakpointsCheckBox.setSelected(appState.isXdebugNotifyAboutResolvedBreakpoints());
  }

  // Builds the form's components and grid layout.
  private void $$$setupUI$$$() {
    // One-cell wrapper that becomes the parent of myMainPanel; it is not kept in a field.
    final Container container1 = new JPanel();
    container1.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myMainPanel = new JPanel();
    // Five rows in one column: checkboxes in rows 0 to 3 and a spacer in row 4.
    myMainPanel.setLayout(new GridLayoutManager(5, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    container1.add(myMainPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    // The growing spacer in the last row takes any extra height, which keeps the checkboxes at the
    // top.
    myMainPanel.add(new Spacer(), new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    myNotifyIfSessionIsStoppedCheckBox = new JBCheckBox();
    // Label text comes from the PhpBundle resource bundle and goes through loadButtonText, so an
    // '&' in it becomes a mnemonic.
    loadButtonText(myNotifyIfSessionIsStoppedCheckBox, DynamicBundle.getBundle("messages/PhpBundle", PhpDebugAdvancedConfigurationsForm.class).getString("PhpDebugConfigurable.notify.session.stopped.without.pause"));
    myMainPanel.add(myNotifyIfSessionIsStoppedCheckBox, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myPassConfigurationOptionsCheckBox = new JBCheckBox();
    loadButtonText(myPassConfigurationOptionsCheckBox, DynamicBundle.getBundle("messages/PhpBundle", PhpDebugAdvancedConfigurationsForm.class).getString("PhpDebugConfigurable.pass.required.configuration.options"));
    myMainPanel.add(myPassConfigurationOptionsCheckBox, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myDetectPathMappingsFromCheckBox = new JCheckBox();
    loadButtonText(myDetectPathMappingsFromCheckBox, DynamicBundle.getBundle("messages/PhpBundle", PhpDebugAdvancedConfigurationsForm.class).getString("PhpDebugConfigurable.detect.path.mappings.from.deployment"));
    // Placed in row 0 although it is created third; this plain JCheckBox may shrink or grow
    // horizontally, while the other boxes have a fixed size.
    myMainPanel.add(myDetectPathMappingsFromCheckBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myXdebugNotifyResolvedBreakpointsCheckBox = new JBCheckBox();
    loadButtonText(myXdebugNotifyResolvedBreakpointsCheckBox, DynamicBundle.getBundle("messages/PhpBundle", PhpDebugAdvancedConfigurationsForm.class).getString("PhpDebugConfigurable.notify.resolved.breakpoint"));
    myMainPanel.add(myXdebugNotifyResolvedBreakpointsCheckBox, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
  }

  // Sets the button text; the first '&' not followed by another '&' marks the mnemonic.
  private void loadButtonText(AbstractButton aButton, String text) {
    StringBuffer buffer = new StringBuffer();
    boolean useMne = false;
    char mne = 0;
    int mneIndex = -1;
    // Walks the text once, dropping each marker '&' and appending the character after it, so a
    // doubled '&&' yields one literal '&'. Example: "Notify &if" becomes "Notify if" with mnemonic
    // 'i' at index 7, which was the buffer length when the marker was seen.
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        // A trailing '&' has no character after it, so it is dropped and the loop ends.
        if (i == text.length()) break;
        // Only the first qualifying marker sets the mnemonic; later single markers are still
        // removed, so "&a&b" shows "ab" with mnemonic 'a'.
        if (!useMne && text.charAt(i) != '&') {
          useMne = true;
          mne = text.charAt(i);
          mneIndex = buffer.length();
        }
      }
      buffer.append(text.charAt(i));
    }
    aButton.setText(buffer.toString());
    if (useMne) {
      aButton.setMnemonic(mne);
      aButton.setDisplayedMnemonicIndex(mneIndex);
    }
  }
}
