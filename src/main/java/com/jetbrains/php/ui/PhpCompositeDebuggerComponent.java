/*
 * Shows the debugger reported by a PHP info snapshot either as a read-only label or, when several
 * debuggers are reported, as a combo box. reset decides which of the two is visible, and
 * findSelectedDebuggerId reads the id from whichever one is visible, so visibility is the state
 * that decides where the selection comes from. myPreviousSelectedDebugger carries the last known
 * id across resets so the combo box can restore it. The widgets live in the panel returned by
 * getMainPanel, not in this component itself.
 */
package com.jetbrains.php.ui;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.php.config.phpInfo.PhpDebuggerInfo;
import com.jetbrains.php.config.phpInfo.PhpInfo;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

public class PhpCompositeDebuggerComponent extends JComponent {
  /**
   * Last known debugger id. It is handed to the combo box on the next reset with several
   * debuggers, and it is overwritten by single-debugger resets and by every getSelectedDebuggerId
   * call.
   */
  private String myPreviousSelectedDebugger;

  private PhpDebuggerLabel mySingleDebuggerLabel;
  private PhpMutableDebuggerComboBox myMultipleDebuggersComboBox;
  private JPanel myMainPanel;

  public PhpCompositeDebuggerComponent() {
    setupUI();
  }

  /**
   * Must run before setupUI adds these fields to the panel, otherwise null components would be
   * added.
   */
  private void createUIComponents() {
    mySingleDebuggerLabel = new PhpDebuggerLabel();
    // With a null name the label shows the not-installed text and keeps its default id.
    mySingleDebuggerLabel.setDebugger(null, null);
    myMultipleDebuggersComboBox = new PhpMutableDebuggerComboBox();
    Font comboBoxFont = myMultipleDebuggersComboBox.getFont();
    if (comboBoxFont != null) {
      FontMetrics metrics = myMultipleDebuggersComboBox.getFontMetrics(comboBoxFont);
      // The minimum width is eighteen widths of the letter 'a'; for example, a 7-pixel 'a' gives
      // 126 pixels. The height is the current height, which stays zero until the component has
      // been laid out.
      int width = metrics.charWidth('a') * 18;
      myMultipleDebuggersComboBox.setMinimumSize(new Dimension(width, myMultipleDebuggersComboBox.getHeight()));
    }
    // Hidden at first, so findSelectedDebuggerId reads from the label until reset shows the combo
    // box.
    myMultipleDebuggersComboBox.setVisible(false);
  }

  public JPanel getMainPanel() {
    return myMainPanel;
  }

  /**
   * Null info or an empty debugger list shows the label as not installed. Exactly one debugger
   * shows the label with its name and version. Two or more fill the combo box, preselecting the
   * previous id.
   */
  public void reset(@Nullable PhpInfo info) {
    if (info != null && !info.getDebuggers().isEmpty()) {
      Collection<PhpDebuggerInfo> availableDebuggers = info.getDebuggers();
      if (availableDebuggers.size() == 1) {
        PhpDebuggerInfo debuggerInfo = info.getDebuggers().get(0);
        setSingleDebugger(debuggerInfo.getDebugger(), debuggerInfo.getDebuggerVersion());
        // If the name was not recognised, the label keeps its earlier id, so that earlier id is
        // what gets recorded here.
        myPreviousSelectedDebugger = mySingleDebuggerLabel.getDebuggerId();
      }
      else {
        myMultipleDebuggersComboBox.updateAvailableItems(info, myPreviousSelectedDebugger);
        myMultipleDebuggersComboBox.setVisible(true);
        mySingleDebuggerLabel.setVisible(false);
      }
    }
    else {
      // In the not-installed case the previous selection is left untouched.
      setSingleDebugger(null, null);
    }
  }

  /**
   * Keeps the label and the combo box mutually exclusive: one is shown and the other is hidden.
   */
  private void setSingleDebugger(@Nullable String name,
                                 @Nullable String version) {
    mySingleDebuggerLabel.setDebugger(name, version);
    mySingleDebuggerLabel.setVisible(true);
    myMultipleDebuggersComboBox.setVisible(false);
  }

  /**
   * Also stores the result as the previous selection, so a later reset with several debuggers
   * preselects it.
   */
  public String getSelectedDebuggerId() {
    myPreviousSelectedDebugger = findSelectedDebuggerId();
    return myPreviousSelectedDebugger;
  }

  private String findSelectedDebuggerId() {
    // The source is chosen by the setVisible calls made in reset rather than by a separate flag.
    if (myMultipleDebuggersComboBox.isVisible()) {
      return myMultipleDebuggersComboBox.getSelectedDebuggerId();
    }
    else {
      return mySingleDebuggerLabel.getDebuggerId();
    }
  }

  /**
   * Seeds the id that the combo box preselects on the next reset with several debuggers.
   */
  public void setPreviouslySelectedDebugger(@Nullable String debuggerId) {
    myPreviousSelectedDebugger = debuggerId;
  }

  /**
   * Builds the form layout: the single-debugger label, the multiple-debuggers combo box and a bottom spacer.
   *
   * @noinspection ALL
   */
  private void setupUI() {
    createUIComponents();
    myMainPanel = new JPanel();
    // The grid has three rows and five columns: the label sits in row 0, the combo box in row 1,
    // and a vertical spacer spanning every column in row 2 takes up the extra height.
    myMainPanel.setLayout(new GridLayoutManager(3, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final Spacer spacer1 = new Spacer();
    myMainPanel.add(spacer1, new GridConstraints(2, 0, 1, 5, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
    myMainPanel.add(mySingleDebuggerLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
    myMainPanel.add(myMultipleDebuggersComboBox, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }

}
