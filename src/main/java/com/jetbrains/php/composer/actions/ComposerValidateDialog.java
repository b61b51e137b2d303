/*
 * Dialog for choosing Composer validate options through four check boxes, converting between those
 * boxes and a command-line option string. The instance initializer builds the form through setupUI
 * before the constructor body runs, so init() finds the panel ready when it asks createCenterPanel
 * for content. setCommandLineOptions maps flags found in a string to box states, and
 * getCommandLineOptions turns the states back into a new string. A caller therefore sets the
 * options, shows the dialog, then reads them back. loadButtonText splits an ampersand-marked label
 * into text and a keyboard mnemonic.
 */
package com.jetbrains.php.composer.actions;

import com.intellij.DynamicBundle;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.php.PhpBundle;

import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerValidateDialog extends DialogWrapper {
  /**
   * Root of the form, created in setupUI and returned as the dialog's centre panel.
   */
  private JPanel myMainPanel;
  private JBCheckBox myDependenciesCheckBox;
  private JBCheckBox myPublishCheckBox;
  /**
   * The lock and publish boxes work in reverse of their flags: a checked box means the matching
   * --no-check option is left out.
   */
  private JBCheckBox myLockCheckBox;
  private JBCheckBox myVersionsCheckBox;

  protected ComposerValidateDialog(@Nullable Project project) {
    super(project);
    setTitle(PhpBundle.message("composer.validation.settings.name"));
    setOKButtonText(PhpBundle.message("composer.validate.dialog.action.button.title"));
    // init() builds the dialog around createCenterPanel, which relies on setupUI having already
    // run in the instance initializer; pack() then sizes the window to the form.
    init();
    pack();
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    return myMainPanel;
  }

  public void setCommandLineOptions(final String commandLineOptions) {
    // Matching is by substring. A null or empty string gives versions off, lock on, publish on and
    // dependencies off. For example, "--no-check-lock --with-dependencies" leaves only the publish
    // and dependencies boxes checked.
    final @NlsSafe String options = StringUtil.notNullize(commandLineOptions);
    myVersionsCheckBox.setSelected(options.contains("--no-check-all"));
    myLockCheckBox.setSelected(!options.contains("--no-check-lock"));
    myPublishCheckBox.setSelected(!options.contains("--no-check-publish"));
    myDependenciesCheckBox.setSelected(options.contains("--with-dependencies"));
  }

  public @NotNull String getCommandLineOptions() {
    // Every result starts with these three fixed options, and boxes in their default state add
    // nothing. For example, versions on and lock off gives "--no-interaction --ansi --verbose
    // --no-check-all --no-check-lock".
    StringBuilder builder = new StringBuilder("--no-interaction --ansi --verbose");
    if (myVersionsCheckBox.isSelected()) {
      builder.append(" --no-check-all");
    }
    if (!myLockCheckBox.isSelected()) {
      builder.append(" --no-check-lock");
    }
    if (!myPublishCheckBox.isSelected()) {
      builder.append(" --no-check-publish");
    }
    if (myDependenciesCheckBox.isSelected()) {
      builder.append(" --with-dependencies");
    }
    return builder.toString();
  }

  @Override
  protected @Nullable String getDimensionServiceKey() {
    // Key under which DialogWrapper keeps this dialog's size and position between openings.
    return "ComposerValidateDialog";
  }

  {
    // This runs after the DialogWrapper super constructor returns but before the rest of the
    // constructor. The check boxes therefore exist before setTitle, init and any call to
    // setCommandLineOptions.
    setupUI();
  }

  /**
   * Builds the form layout with the validation option check boxes.
   *
   * @noinspection ALL
   */
  private void setupUI() {
    final JPanel panel1 = new JPanel();
    myMainPanel = panel1;
    // Five rows in one column: the four check boxes fill rows 0 to 3, and a growable spacer in row
    // 4 takes spare vertical space so the boxes stay at the top.
    panel1.setLayout(
      new GridLayoutManager(5, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myVersionsCheckBox = new JBCheckBox();
    // Labels are read from the PhpBundle resource bundle and passed through loadButtonText, so an
    // ampersand in the text sets the mnemonic.
    loadButtonText(myVersionsCheckBox, DynamicBundle
      .getBundle("messages/PhpBundle", ComposerValidateDialog.class)
      .getString("composer.checkbox.allow.unbound.version.constraints"));
    panel1.add(myVersionsCheckBox,
               new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                   GridConstraints.SIZEPOLICY_FIXED,
                                   GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    myLockCheckBox = new JBCheckBox();
    loadButtonText(myLockCheckBox, DynamicBundle
      .getBundle("messages/PhpBundle", ComposerValidateDialog.class)
      .getString("composer.checkbox.check.if.composer.lock.is.up.to.date"));
    panel1.add(myLockCheckBox,
               new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                   GridConstraints.SIZEPOLICY_FIXED,
                                   GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    myPublishCheckBox = new JBCheckBox();
    loadButtonText(myPublishCheckBox, DynamicBundle
      .getBundle("messages/PhpBundle", ComposerValidateDialog.class)
      .getString("composer.checkbox.check.if.the.package.is.packagist.ready"));
    panel1.add(myPublishCheckBox,
               new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                   GridConstraints.SIZEPOLICY_FIXED,
                                   GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    myDependenciesCheckBox = new JBCheckBox();
    loadButtonText(myDependenciesCheckBox, DynamicBundle
      .getBundle("messages/PhpBundle", ComposerValidateDialog.class)
      .getString("composer.checkbox.validate.package.dependencies"));
    panel1.add(myDependenciesCheckBox,
               new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                   GridConstraints.SIZEPOLICY_FIXED,
                                   GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    final Spacer spacer1 = new Spacer();
    // The spacer's vertical size policy lets it grow and asks for growth, unlike the fixed-size
    // check boxes above it.
    panel1.add(spacer1, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                                            1,
                                            GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                            null, null, null, 0, false));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    // Returns the same panel as createCenterPanel.
    return myMainPanel;
  }

  /**
   * Load text for a JButton or a JCheckBox.
   *
   * @param buttonComponent Button/CheckBox component.
   * @param str             Resource string.
   */
  private void loadButtonText(final AbstractButton buttonComponent, final String str) {
    // Walks the string once. A single ampersand is dropped, and the next character becomes the
    // mnemonic if none is set yet; a doubled ampersand yields one literal ampersand, and a lone
    // ampersand at the end is dropped. For "&Check lock" the text is "Check lock" with mnemonic C
    // at index 0; for "A&&B" the text is "A&B" with no mnemonic.
    final StringBuffer buf = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < str.length(); i++) {
      if (str.charAt(i) == '&') {
        i++;
        if (i == str.length()) break;
        if (!haveMnemonic && str.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = str.charAt(i);
          // The index is taken in the output buffer, not the source string, so ampersands removed
          // earlier do not shift the underline position.
          mnemonicIndex = buf.length();
        }
      }
      buf.append(str.charAt(i));
    }
    buttonComponent.setText(buf.toString());
    // With no marked character, no mnemonic is set here.
    if (haveMnemonic) {
      buttonComponent.setMnemonic(mnemonic);
      buttonComponent.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
