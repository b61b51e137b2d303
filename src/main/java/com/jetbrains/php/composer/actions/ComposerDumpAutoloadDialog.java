/*
 * A modal dialog that turns five checkboxes into a dump-autoload options string and back.
 * setCommandLineOptions sets each box by searching the string for its flag, and
 * getCommandLineOptions rebuilds a string from a fixed prefix plus one flag per checked box. Two
 * listeners tie the boxes together: checking classmap-authoritative also checks optimize, and
 * unchecking optimize clears classmap-authoritative. The constructor must build the components
 * before it attaches listeners and calls init(), because init() asks createCenterPanel for the
 * panel built there.
 */
package com.jetbrains.php.composer.actions;

import com.intellij.DynamicBundle;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.php.PhpBundle;

import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerDumpAutoloadDialog extends DialogWrapper {
  private JPanel myMainPanel;
  /**
   * Checked means scripts are skipped: the box maps to --no-scripts.
   */
  private JBCheckBox myScriptCheckBox;
  private JBCheckBox myOptimizeCheckBox;
  /**
   * Maps to --classmap-authoritative, which the listeners and both option methods treat as also
   * meaning optimize.
   */
  private JBCheckBox myClassMapCheckBox;
  private JBCheckBox myAPCuCheckBox;
  /**
   * Checked maps to --no-dev.
   */
  private JBCheckBox myDevCheckBox;


  protected ComposerDumpAutoloadDialog(@Nullable Project project) {
    super(project);
    Object[] os = new Object[0];
    // Creates every checkbox field; the listener lines below would fail on null fields if this ran
    // later.
    $$$setupUI$$$();

    setTitle(PhpBundle.message("composer.autoloader.generation.settings.name", os));
    setOKButtonText(PhpBundle.message("composer.generate.list.popup.title"));

    myOptimizeCheckBox.addActionListener(e -> {
      if (!myOptimizeCheckBox.isSelected()) {
        myClassMapCheckBox.setSelected(false);
      }
    });

    myClassMapCheckBox.addActionListener(e -> {
      if (myClassMapCheckBox.isSelected()) {
        myOptimizeCheckBox.setSelected(true);
      }
    });

    // Runs after the components and listeners exist, since it calls createCenterPanel and returns
    // myMainPanel; pack() then sizes the window to the laid-out panel.
    init();

    pack();
  }

  @Override
  @Nullable
  protected JComponent createCenterPanel() {
    return myMainPanel;
  }

  public void setCommandLineOptions(@NlsSafe @Nullable String options) {
    // Null becomes an empty string, so every box ends up unchecked instead of failing.
    options = StringUtil.notNullize(options);
    myScriptCheckBox.setSelected(options.contains("--no-scripts"));
    // Either flag checks optimize, matching the listener rule. Example: "--no-interaction
    // --classmap-authoritative" checks optimize and classmap and leaves the other three unchecked.
    myOptimizeCheckBox.setSelected(options.contains("--optimize") || options.contains("--classmap-authoritative"));
    myClassMapCheckBox.setSelected(options.contains("--classmap-authoritative"));
    myAPCuCheckBox.setSelected(options.contains("--apcu"));
    myDevCheckBox.setSelected(options.contains("--no-dev"));
  }

  @NotNull
  public String getCommandLineOptions() {
    // These three flags are always written, whatever the checkboxes say.
    StringBuilder sb = new StringBuilder("--no-interaction --ansi --verbose");
    if (myScriptCheckBox.isSelected()) {
      sb.append(" --no-scripts");
    }
    // With both boxes checked only the authoritative flag is written. Example: optimize and
    // classmap give "--no-interaction --ansi --verbose --classmap-authoritative", and reading that
    // back checks both boxes again.
    if (myOptimizeCheckBox.isSelected() && !myClassMapCheckBox.isSelected()) {
      sb.append(" --optimize");
    }
    if (myClassMapCheckBox.isSelected()) {
      sb.append(" --classmap-authoritative");
    }
    if (myAPCuCheckBox.isSelected()) {
      sb.append(" --apcu");
    }
    if (myDevCheckBox.isSelected()) {
      sb.append(" --no-dev");
    }
    return sb.toString();
  }

  @Override
  protected @Nullable String getDimensionServiceKey() {
    // DialogWrapper uses this key to remember the dialog's size and position between openings.
    return "ComposerDumpAutoloadDialog";
  }

  /**
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    myMainPanel = new JPanel();
    // Seven rows in one column. Rows 0 to 5 hold scripts, optimize, the label, classmap, APCu and
    // dev, and row 6 holds the spacer.
    myMainPanel.setLayout(new GridLayoutManager(7, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myScriptCheckBox = new JBCheckBox();
    // The bundle text goes through loadButtonText, which removes the '&' marker and turns the
    // marked letter into a keyboard mnemonic.
    loadButtonText(myScriptCheckBox, DynamicBundle.getBundle("messages/PhpBundle", ComposerDumpAutoloadDialog.class).getString("composer.checkbox.skip.scripts.execution"));
    myMainPanel.add(myScriptCheckBox,
                    new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                                        GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    final Spacer spacer1 = new Spacer();
    // The spacer in the last row takes all extra height, so the checkboxes stay packed at the top
    // when the dialog grows.
    myMainPanel.add(spacer1, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1,
                                                 GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
    myOptimizeCheckBox = new JBCheckBox();
    loadButtonText(myOptimizeCheckBox,
                   DynamicBundle.getBundle("messages/PhpBundle", ComposerDumpAutoloadDialog.class).getString("composer.checkbox.optimize.autoloader.convert.psr.0.4.rules.to.a.classmap"));
    myMainPanel.add(myOptimizeCheckBox,
                    new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                                        GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    myDevCheckBox = new JBCheckBox();
    loadButtonText(myDevCheckBox, DynamicBundle.getBundle("messages/PhpBundle", ComposerDumpAutoloadDialog.class).getString("composer.checkbox.disable.autoload.dev.dependencies"));
    myMainPanel.add(myDevCheckBox,
                    new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                                        GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    myAPCuCheckBox = new JBCheckBox();
    loadButtonText(myAPCuCheckBox,
                   DynamicBundle.getBundle("messages/PhpBundle", ComposerDumpAutoloadDialog.class).getString("composer.checkbox.use.apcu.to.cache.found.not.found.classes"));
    myMainPanel.add(myAPCuCheckBox,
                    new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                                        GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    myClassMapCheckBox = new JBCheckBox();
    loadButtonText(myClassMapCheckBox, DynamicBundle.getBundle("messages/PhpBundle", ComposerDumpAutoloadDialog.class).getString("composer.checkbox.autoload.classes.from.the.classmap.only"));
    myMainPanel.add(myClassMapCheckBox,
                    new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                                        GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    final JBLabel jBLabel1 = new JBLabel();
    jBLabel1.setEnabled(true);
    loadLabelText(jBLabel1, DynamicBundle.getBundle("messages/PhpBundle", ComposerDumpAutoloadDialog.class).getString("composer.label.can.be.time.consuming"));
    // The final argument 3 is the grid indent, which shifts the label right of the checkbox
    // column.
    myMainPanel.add(jBLabel1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                  GridConstraints.SIZEPOLICY_FIXED,
                                                  GridConstraints.SIZEPOLICY_FIXED, null, null, null, 3, false));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }

  /**
   * @noinspection ALL
   */
  private void loadLabelText(JLabel result, String text) {
    // Each '&' is dropped and the character after it is kept. The first '&' followed by a non-'&'
    // marks the mnemonic, and "&&" yields one literal '&'. Example: "Use &APCu" gives text "Use
    // APCu", mnemonic 'A', index 4.
    StringBuffer result1 = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        // A trailing '&' with nothing after it is simply dropped.
        if (i == text.length()) {
          break;
        }
        // Only the first marker sets the mnemonic; later markers are still removed but otherwise
        // ignored.
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result1.length();
        }
      }
      result1.append(text.charAt(i));
    }
    result.setText(result1.toString());
    if (haveMnemonic) {
      // Labels only display the mnemonic; the button version below calls setMnemonic, which also
      // binds the key.
      result.setDisplayedMnemonic(mnemonic);
      result.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

  /**
   * @noinspection ALL
   */
  private void loadButtonText(AbstractButton result, String text) {
    // Parses text exactly like loadLabelText; only the calls that apply the mnemonic differ.
    StringBuffer result1 = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result1.length();
        }
      }
      result1.append(text.charAt(i));
    }
    result.setText(result1.toString());
    if (haveMnemonic) {
      result.setMnemonic(mnemonic);
      result.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
