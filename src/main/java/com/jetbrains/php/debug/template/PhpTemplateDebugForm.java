/*
 * A Swing form that edits the one cache path kept by PhpTemplateDebugStateService. The constructor
 * builds the panel and then wires the field's browse button to a single-folder chooser that
 * replaces the whole field text. reset copies the service value into the field, and apply copies
 * the field back. isModified compares the two with empty values treated as null.
 */
package com.jetbrains.php.debug.template;

import com.intellij.DynamicBundle;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.php.PhpBundle;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class PhpTemplateDebugForm {
  private final PhpTemplateDebugStateService myService;
  private JPanel myMainPanel;
  private TextFieldWithBrowseButton myCachePathTextField;

  public PhpTemplateDebugForm(@NotNull Project project, @NotNull PhpTemplateDebugStateService service) {
    myService = service;
    // Must run first, because it creates myCachePathTextField, which the listener below is
    // attached to.
    setupUI();

    //noinspection DialogTitleCapitalization
    myCachePathTextField.addActionListener(new ComponentWithBrowseButton.BrowseFolderActionListener<>(
      PhpBundle.message("template.debug.path.to.output.folder"),
      PhpBundle.message("template.debug.path.to.output.folder.descr"),
      myCachePathTextField,
      project,
      FileChooserDescriptorFactory.createSingleFolderDescriptor(),
      TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT));
  }

  public void apply() {
    // Stores the text without nullize, so an empty field is saved as the field's text rather than
    // null.
    myService.setCachePath(myCachePathTextField.getText());
  }

  public void reset() {
    // nullize turns an empty stored path into null before it reaches the field.
    @NlsSafe String cachePath = StringUtil.nullize(myService.getCachePath());
    myCachePathTextField.setText(cachePath);
  }

  public boolean isModified() {
    // Both sides are nullized, so a null path and an empty field count as unchanged. There is no
    // trimming, so a field holding only a space differs from a null path.
    return !Objects.equals(StringUtil.nullize(myService.getCachePath()), StringUtil.nullize(myCachePathTextField.getText()));
  }

  public JComponent getContentPane() {
    return myMainPanel;
  }

  /**
   * Builds the panel: a labeled cache path field above a vertical spacer.
   *
   * @noinspection ALL
   */
  private void setupUI() {
    final JPanel panel1 = new JPanel();
    myMainPanel = panel1;
    // Two rows in one column with no insets: row 0 holds the label and field, and row 1 holds the
    // spacer.
    panel1.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final Spacer spacer1 = new Spacer();
    // The spacer wants to grow vertically, which keeps the field row at the top of the page.
    panel1.add(spacer1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
    final JPanel panel2 = new JPanel();
    // The 7-pixel horizontal gap separates the label on the west from the field in the center.
    panel2.setLayout(new BorderLayout(7, 0));
    panel1.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
    final JLabel label1 = new JLabel();
    // The bundle text may mark a mnemonic with an ampersand, which loadLabelText$$$ strips and
    // applies.
    loadLabelText$$$(label1, DynamicBundle.getBundle("messages/PhpBundle", PhpTemplateDebugForm.class).getString("template.debug.cache.path"));
    panel2.add(label1, BorderLayout.WEST);
    final TextFieldWithBrowseButton textFieldWithBrowseButton1 = new TextFieldWithBrowseButton();
    myCachePathTextField = textFieldWithBrowseButton1;
    panel2.add(textFieldWithBrowseButton1, BorderLayout.CENTER);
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
  private void loadLabelText$$$(JLabel component, String text) {
    // Copies text, dropping ampersand markers. The character after the first single ampersand
    // becomes the mnemonic, and its index is its position in the output. For example, "&Cache
    // path" gives the text "Cache path" with mnemonic 'C' at index 0, while "A&&B" gives "A&B"
    // with no mnemonic.
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        // A trailing ampersand is dropped, with nothing after it to append.
        if (i == text.length()) break;
        // Only the first marker counts. A later one just loses its ampersand, and a doubled one
        // keeps a single literal ampersand.
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    component.setText(result.toString());
    if (haveMnemonic) {
      component.setDisplayedMnemonic(mnemonic);
      component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
