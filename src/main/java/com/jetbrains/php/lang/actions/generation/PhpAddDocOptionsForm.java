/*
 * Builds a Swing panel with one checkbox and three mutually exclusive radio buttons, and keeps
 * myDocOption in step with them through action listeners. The constructor creates the components
 * first, then groups the radios and attaches the listeners. init then seeds both the widgets and
 * myDocOption from a stored option name. getDocOption reads the result: NONE while the checkbox is
 * clear, otherwise the mode of the selected radio. The radios are enabled only while the checkbox
 * is checked.
 */
package com.jetbrains.php.lang.actions.generation;

import com.intellij.DynamicBundle;
import com.intellij.openapi.Disposable;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBRadioButton;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

public class PhpAddDocOptionsForm implements Disposable {

  private JBCheckBox myAddDocBox;
  private JBRadioButton myCopyButton;
  private JBRadioButton myInheritDocButton;
  private JBRadioButton myDefaultEmptyButton;
  private JPanel myTopPanel;
  /**
   * Holds the only value callers read. It starts as NONE and is changed only by the listeners
   * below and by init.
   */
  private PhpDocCreationOption myDocOption = PhpDocCreationOption.NONE;

  public PhpAddDocOptionsForm() {
    // Must run first, because it creates every component that the grouping and listeners below
    // refer to.
    $$$setupUI$$$();
    // The group makes the three radios exclusive, so at most one of the branches in the checkbox
    // listener can match.
    ButtonGroup phpDocGroup = new ButtonGroup();
    phpDocGroup.add(myDefaultEmptyButton);
    phpDocGroup.add(myCopyButton);
    phpDocGroup.add(myInheritDocButton);
    // On checking, the option is taken from whichever radio is already selected; for example, with
    // the copy radio on, checking gives COPY_ALWAYS. If no radio is selected yet, myDocOption
    // keeps its previous value.
    myAddDocBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (myAddDocBox.isSelected()) {
          setButtonsEnabled(true);
          if (myInheritDocButton.isSelected()) {
            myDocOption = PhpDocCreationOption.INHERIT;
          }
          else if (myCopyButton.isSelected()) {
            myDocOption = PhpDocCreationOption.COPY_ALWAYS;
          }
          else if (myDefaultEmptyButton.isSelected()) {
            myDocOption = PhpDocCreationOption.DEFAULT;
          }
        }
        else {
          // Unchecking disables the radios but leaves their selection intact, so checking again
          // restores the earlier choice.
          setButtonsEnabled(false);
          myDocOption = PhpDocCreationOption.NONE;
        }
      }
    });
    myInheritDocButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The checkbox test keeps myDocOption at NONE while the checkbox is clear, whatever radio
        // event arrives.
        if (myAddDocBox.isSelected() && myInheritDocButton.isSelected()) myDocOption = PhpDocCreationOption.INHERIT;
      }
    });
    myCopyButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (myAddDocBox.isSelected() && myCopyButton.isSelected()) myDocOption = PhpDocCreationOption.COPY_ALWAYS;
      }
    });
    myDefaultEmptyButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (myAddDocBox.isSelected() && myDefaultEmptyButton.isSelected()) myDocOption = PhpDocCreationOption.DEFAULT;
      }
    });
  }

  /**
   * Assigns myDocOption directly rather than relying on the listeners, because setSelected does
   * not fire ActionEvents. For example, "COPY_ALWAYS" checks the box, selects the copy radio and
   * sets COPY_ALWAYS.
   */
  public void init(@Nullable String docOptionName) {
    if (docOptionName != null) {
      setButtonsEnabled(true);
      myAddDocBox.setSelected(true);
      if (docOptionName.equals(PhpDocCreationOption.INHERIT.name())) {
        myDocOption = PhpDocCreationOption.INHERIT;
        myInheritDocButton.setSelected(true);
        // Each matched branch returns so that the reset block below is skipped.
        return;
      }
      else if (docOptionName.equals(PhpDocCreationOption.COPY_ALWAYS.name())) {
        myDocOption = PhpDocCreationOption.COPY_ALWAYS;
        myCopyButton.setSelected(true);
        return;
      }
      else if (docOptionName.equals(PhpDocCreationOption.DEFAULT.name())) {
        myDocOption = PhpDocCreationOption.DEFAULT;
        myDefaultEmptyButton.setSelected(true);
        return;
      }
    }
    //previous selection is default one.
    myDocOption = PhpDocCreationOption.NONE;
    setButtonsEnabled(false);
    myDefaultEmptyButton.setSelected(true);
    myAddDocBox.setSelected(false);
  }

  private void setButtonsEnabled(boolean isEnabled) {
    myCopyButton.setEnabled(isEnabled);
    myInheritDocButton.setEnabled(isEnabled);
    myDefaultEmptyButton.setEnabled(isEnabled);
  }

  public JPanel getTopPanel() {
    return myTopPanel;
  }

  /**
   * This form never produces COPY_IF_ABSTRACT, only NONE, INHERIT, COPY_ALWAYS or DEFAULT.
   */
  public PhpDocCreationOption getDocOption() {
    return myDocOption;
  }

  @Override
  public void dispose() {

  }

  // Builds the panel with the checkbox and the three radio buttons.
  private void $$$setupUI$$$() {
    myTopPanel = new JPanel();
    // Grid of 3 rows and 2 columns: the checkbox at 0,0, the radio sub-panel at 1,0 and a vertical
    // filler at 2,0, with a horizontal filler spanning rows 0–1 of column 1.
    myTopPanel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1));
    myAddDocBox = new JBCheckBox();
    // The bundle text may contain '&' markers, which loadButtonText turns into a mnemonic.
    this.loadButtonText(myAddDocBox, DynamicBundle.getBundle("messages/PhpBundle", PhpAddDocOptionsForm.class)
      .getString("checkbox.add.phpdoc"));
    myTopPanel.add(myAddDocBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTHWEST, GridConstraints.FILL_NONE,
                                                    GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer1 = new Spacer();
    myTopPanel.add(spacer1, new GridConstraints(0, 1, 2, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    final Spacer spacer2 = new Spacer();
    myTopPanel.add(spacer2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                                                GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1));
    myTopPanel.add(panel1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_VERTICAL,
                                               GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                               GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 2));
    myDefaultEmptyButton = new JBRadioButton();
    this.loadButtonText(myDefaultEmptyButton, DynamicBundle.getBundle("messages/PhpBundle", PhpAddDocOptionsForm.class)
      .getString("radio.button.default.empty.template"));
    panel1.add(myDefaultEmptyButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                         GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                         GridConstraints.SIZEPOLICY_FIXED, null, null,
                                                         null));
    myCopyButton = new JBRadioButton();
    this.loadButtonText(myCopyButton, DynamicBundle.getBundle("messages/PhpBundle", PhpAddDocOptionsForm.class)
      .getString("radio.button.copy.from.base.class"));
    panel1.add(myCopyButton, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                 GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                 GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myInheritDocButton = new JBRadioButton();
    this.loadButtonText(myInheritDocButton, DynamicBundle.getBundle("messages/PhpBundle", PhpAddDocOptionsForm.class)
      .getString("radio.button.with.inheritdoc.tag"));
    panel1.add(myInheritDocButton, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                       GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                       GridConstraints.SIZEPOLICY_FIXED, null, null,
                                                       null));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myTopPanel;
  }

  /**
   * Removes '&' markers from the text. Only the first '&' followed by another character becomes
   * the mnemonic, and "&&" yields a literal '&'. For example, "Add &doc" gives the text "Add doc"
   * with mnemonic 'd' at index 4, while "A&&B" gives "A&B" with no mnemonic.
   */
  private void loadButtonText(AbstractButton component, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        // A trailing '&' has nothing after it, so it is dropped.
        if (i == text.length()) break;
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          // The index refers to the stripped text, which is why it is result.length() rather than
          // i.
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    component.setText(result.toString());
    if (haveMnemonic) {
      component.setMnemonic(mnemonic);
      component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
