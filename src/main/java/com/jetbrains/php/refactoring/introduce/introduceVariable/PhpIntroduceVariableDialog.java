/*
 * Builds the extract variable dialog on top of the base introduce dialog. setupUI creates a
 * one-column grid holding an options panel, with embedding and concatenation radio buttons, above
 * a spacer. The options panel starts hidden. setData shows it and preselects embedding only when
 * asked, then calls init(), so the dialog is built after that choice. Button labels come from the
 * bundle, and loadButtonText turns '&' marks into mnemonics.
 */
package com.jetbrains.php.refactoring.introduce.introduceVariable;

import com.intellij.DynamicBundle;
import com.intellij.openapi.project.Project;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseDialog;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBasePresenter;

import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import org.jetbrains.annotations.NotNull;

public class PhpIntroduceVariableDialog extends PhpIntroduceBaseDialog implements PhpIntroduceVariableDisplay {

  private JRadioButton myEmbedingRadioButton;
  private JRadioButton myConcatenationRadioButton;
  private JPanel myIntroduceMethodPanel;
  private JPanel myCenterPanel;

  /**
   * setupUI must run before the panel fields are used, because it creates them; the options panel
   * then starts hidden and out of focus order.
   */
  public PhpIntroduceVariableDialog(Project project) {
    super(project);
    setupUI();
    myIntroduceMethodPanel.setVisible(false);
    myIntroduceMethodPanel.setFocusable(false);
  }

  @Override
  protected String getHelpId() {
    return "refactoring.introduceVariable";
  }

  @Override
  public String getTitle() {
    return PhpBundle.message("refactoring.extract.variable.name");
  }

  @Override
  public void setData(int occurrencesCount, String @NotNull [] names, @NotNull final PhpIntroduceBasePresenter.DisplayHandler displayHandler,
                      boolean showConcatenationOptionsPanel) {
    // The base setData handles the count, names and handler first; init() runs last so it sees the
    // final panel visibility.
    setData(occurrencesCount, names, displayHandler);

    if (showConcatenationOptionsPanel) {
      myEmbedingRadioButton.setSelected(true);
      myIntroduceMethodPanel.setVisible(true);
    }
    init();
  }

  @Override
  protected JPanel createCenterPanel() {
    return myCenterPanel;
  }

  @Override
  protected boolean isReplaceAllOccurrencesByDefault() {
    return false;
  }

  /**
   * If setData was not asked to show the options, neither button is selected and this returns
   * false.
   */
  @Override
  public boolean isEmbedVariable() {
    return myEmbedingRadioButton.isSelected();
  }

  /**
   * The center grid has 2 rows and 1 column: row 0 holds the options panel, which fills both ways,
   * and row 1 holds a spacer that takes the extra vertical space.
   */
  private void setupUI() {
    myCenterPanel = new JPanel();
    myCenterPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myIntroduceMethodPanel = new JPanel();
    myIntroduceMethodPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    // Client property naming the border style this panel should use; the matching border is set
    // explicitly below.
    myIntroduceMethodPanel.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithIndent");
    myCenterPanel.add(myIntroduceMethodPanel,
                      new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                          GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                          GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                          null, null, null));
    myIntroduceMethodPanel.setBorder(IdeBorderFactory.PlainSmallWithIndent
                                       .createTitledBorder(null, DynamicBundle.getBundle("messages/PhpBundle", PhpIntroduceVariableDialog.class).getString("border.title.introduce.variable"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
                                                           null, null));
    myEmbedingRadioButton = new JRadioButton();
    loadButtonText(myEmbedingRadioButton, DynamicBundle.getBundle("messages/PhpBundle", PhpIntroduceVariableDialog.class).getString("radio.button.by.embeding"));
    myIntroduceMethodPanel.add(myEmbedingRadioButton,
                               new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                   GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                   GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myConcatenationRadioButton = new JRadioButton();
    myConcatenationRadioButton.setSelected(false);
    loadButtonText(myConcatenationRadioButton, DynamicBundle.getBundle("messages/PhpBundle", PhpIntroduceVariableDialog.class).getString("radio.button.by.concatenation"));
    myIntroduceMethodPanel.add(myConcatenationRadioButton,
                               new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                   GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                   GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer1 = new Spacer();
    myCenterPanel.add(spacer1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                                                   1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    // The group makes the two radio buttons mutually exclusive, so picking concatenation clears
    // embedding.
    ButtonGroup buttonGroup;
    buttonGroup = new ButtonGroup();
    buttonGroup.add(myConcatenationRadioButton);
    buttonGroup.add(myConcatenationRadioButton);
    buttonGroup.add(myEmbedingRadioButton);
  }

  /**
   * @noinspection ALL
   */
  public JComponent getRootComponent() {
    return myCenterPanel;
  }

  /**
   * Copies text without its '&' marks and uses the first marked character as the mnemonic; "By
   * &embedding" becomes "By embedding" with mnemonic 'e' at index 3.
   */
  private void loadButtonText(AbstractButton button, String text) {
    StringBuffer parsedText = new StringBuffer();
    int mnemonicIndex = -1;
    char mnemonicChar = 0;
    boolean mnemonicFound = false;

    TOP_LOOP:
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        // Skips the '&' so the following character is handled and appended instead.
        i++;

        // A '&' at the very end is dropped and ends parsing.
        if (i == text.length()) {
          break TOP_LOOP;
        }

        // Only the first mark counts; "&&" writes one literal '&', and later "&x" marks just drop
        // the '&'.
        if (!mnemonicFound) {
          if (text.charAt(i) != '&') {
            mnemonicFound = true;
            mnemonicChar = text.charAt(i);
            mnemonicIndex = parsedText.length();
          }
        }
      }

      parsedText.append(text.charAt(i));
    }

    button.setText(parsedText.toString());

    if (mnemonicFound) {
      button.setMnemonic(mnemonicChar);
      button.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

}
