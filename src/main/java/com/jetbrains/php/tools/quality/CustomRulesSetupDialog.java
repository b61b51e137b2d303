/*
 * Provides a dialog for choosing the path to a custom ruleset, which may be a file or, if allowed,
 * a folder. The constructor builds the panel in setupUI before init(), because init() asks
 * createCenterPanel for myTopPanel. It then wires the browse button to either a remote browser or
 * a local file chooser. The chooser's filters and doValidate both defer to the subclass through
 * containsRulesetXml and validatePath. Callers read the result back through getCustomRulesPath.
 */
package com.jetbrains.php.tools.quality;

import com.intellij.DynamicBundle;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.run.remote.PhpInvalidSdkTypeException;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses decide what counts as a ruleset. The base class handles layout, browsing and passing
 * the field text to validation.
 */
public abstract class CustomRulesSetupDialog extends DialogWrapper {
  private static final Logger LOG = Logger.getInstance(CustomRulesSetupDialog.class);
  protected JPanel myTopPanel;

  /**
   * True only when an interpreter was given and it reports itself remote.
   */
  protected final boolean myIsRemote;

  private TextFieldWithBrowseButton myPathField;
  /**
   * Holds the path given at construction. The chooser always starts from this value, not from any
   * later edit in the text field.
   */
  private final @NlsSafe String myRulesetPath;
  private final boolean myAllowChooseDirectory;

  protected CustomRulesSetupDialog(@Nullable Project project,
                                   @Nullable PhpInterpreter interpreter,
                                   @NotNull Component parent,
                                   @NotNull String rulesetPath,
                                   boolean isDirectoryAllowed) {
    // setupUI must run before init(). Otherwise createCenterPanel would return a null panel and
    // myPathField would be null on the lines below.
    super(parent, false);
    setupUI();
    init();

    // Assigned after init(). This is only safe because the flag is read later, when the user opens
    // the chooser.
    myAllowChooseDirectory = isDirectoryAllowed;

    myPathField.setTextFieldPreferredWidth(60);
    myIsRemote = interpreter != null && interpreter.isRemote();
    // If createBrowserAction throws, no listener is attached and the browse button is hidden, so
    // the field can only be typed into.
    try {
      myPathField.getButton().setEnabled(true);
      myPathField.addActionListener(createBrowserAction(project, parent, myPathField, interpreter));
    }
    catch (PhpInvalidSdkTypeException e) {
      myPathField.getButton().setVisible(false);
    }
    myRulesetPath = rulesetPath;
    myPathField.setText(myRulesetPath);
    setTitle(PhpBundle.message("quality.tools.custom.coding.standard"));
  }

  /**
   * Returns the remote manager's browser, which writes straight into the text field, when the
   * interpreter is remote and the manager exists. If the manager is null, it logs a warning and
   * falls back to the local chooser, as it does for local or missing interpreters.
   */
  private ActionListener createBrowserAction(@Nullable Project project,
                                             @NotNull Component parent,
                                             @NotNull TextFieldWithBrowseButton pathField,
                                             @Nullable PhpInterpreter interpreter) throws PhpInvalidSdkTypeException {
    if (interpreter != null && interpreter.isRemote()) {
      PhpRemoteInterpreterManager remoteInterpreterManager = PhpRemoteInterpreterManager.getInstance();
      if (remoteInterpreterManager != null) {
        return remoteInterpreterManager.createRemoteBrowserAction(project, interpreter.getPhpSdkAdditionalData(), "Set Path", pathField.getTextField(), false);
      }
      else {
        LOG.warn(PhpRemoteInterpreterManager.getRemoteInterpreterPluginIsDisabledErrorMessage());
      }
    }

    return e -> chooseFile(parent);
  }

  /**
   * Starts the chooser at the initial ruleset path only if that path is non-empty and exists on
   * the local disk; otherwise it opens with no preselection. The field is left unchanged if the
   * user cancels.
   */
  private void chooseFile(Component parent) {
    VirtualFile currFile = null;

    if (myRulesetPath != null && !myRulesetPath.isEmpty()) {
      File physicalFile = new File(myRulesetPath);
      if (physicalFile.exists()) {
        currFile = VfsUtil.findFileByIoFile(physicalFile, true);
      }
    }

    // Files can always be chosen; folders can be chosen only when myAllowChooseDirectory is set.
    FileChooserDescriptor fileChooserDescriptor = new FileChooserDescriptor(true, myAllowChooseDirectory, false, false, false, false) {
      @Override
      public boolean isFileSelectable(@Nullable VirtualFile file) {
        // A candidate must pass the subclass's ruleset check and also the descriptor's own
        // file/folder rules.
        return file != null && containsRulesetXml(file) && super.isFileSelectable(file);
      }


      @Override
      public boolean isFileVisible(VirtualFile file, boolean showHiddenFiles) {
        // Every directory stays visible so the user can navigate through it, while plain files are
        // listed only if they pass the ruleset check.
        return file.isDirectory() || containsRulesetXml(file);
      }
    };

    VirtualFile file = FileChooser.chooseFile(fileChooserDescriptor, parent, null, currFile);
    if (file != null) {
      myPathField.setText(file.getPath());
    }
  }

  public String getCustomRulesPath() {
    return myPathField.getText();
  }

  @Override
  protected JComponent createCenterPanel() {
    return myTopPanel;
  }

  /**
   * Hands the current field text to the subclass. A null result means the path is accepted.
   */
  @Override
  protected ValidationInfo doValidate() {
    return validatePath(myPathField.getText());
  }

  @Nullable
  protected abstract ValidationInfo validatePath(String value);

  // check that fileOrFolder is a ruleset.xml file
  // if fileOrFolder is folder, check that it contains ruleset.xml file
  protected abstract boolean containsRulesetXml(@Nullable VirtualFile fileOrFolder);

  /**
   * Lays out a 2-row, 3-column grid. Row 0 holds the label, the path field and a trailing spacer,
   * and row 1 is a spacer spanning all three columns.
   */
  private void setupUI() {
    JPanel panel1 = new JPanel();
    myTopPanel = panel1;
    panel1.setLayout(new GridLayoutManager(2, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
    TextFieldWithBrowseButton pathField = new TextFieldWithBrowseButton();
    myPathField = pathField;
    panel1.add(pathField, new GridConstraints(0, 1, 1, 1, 0, 1, 6, 0, null, null, null));
    final Spacer spacer1 = new Spacer();
    panel1.add(spacer1, new GridConstraints(1, 0, 1, 3, 0, 2, 1, 6, null, null, null));
    JLabel label = new JLabel();
    loadLabelText(label, DynamicBundle.getBundle("messages/PhpBundle", CustomRulesSetupDialog.class).getString("quality.tool.phpcs.label.path.to.ruleset"));
    panel1.add(label, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer2 = new Spacer();
    panel1.add(spacer2, new GridConstraints(0, 2, 1, 1, 0, 1, 6, 1, null, null, null));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myTopPanel;
  }

  /**
   * Strips '&' markers from the text. The first '&' followed by another character marks the
   * mnemonic, "&&" yields a literal '&', and a trailing '&' is dropped. For example, "Pa&th" gives
   * text "Path" with mnemonic 't' at index 2.
   */
  private void loadLabelText(JLabel l, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
        // Once a mnemonic is set, any later single '&' is removed but its following character is
        // kept as plain text.
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          // Uses the length of the output so far, not i, so the index still points at the right
          // character after earlier '&' characters are removed.
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    l.setText (result.toString ());
    if (haveMnemonic) {
      l.setDisplayedMnemonic (mnemonic);
      l.setDisplayedMnemonicIndex (mnemonicIndex);
    }
  }
}
