/*
 * Settings panel for the phpcbf beautifier path, shown as a collapsible section inside the PhpCS
 * settings. The constructor builds the Swing layout first, then wires the browse button according
 * to where the configuration runs: a local file chooser, a remote browser, or no button at all.
 * The section starts expanded only when a path is already set. reset, isModified and apply keep
 * the text field and the shared configuration in step. validate checks the file name, runs the
 * tool with --version and passes its output to PhpCSConfigurableForm.doValidation.
 */
package com.jetbrains.php.tools.quality.phpcs;

import com.intellij.DynamicBundle;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.ui.HideableDecorator;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.PathUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.run.remote.PhpInvalidSdkTypeException;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;
import com.jetbrains.php.tools.quality.QualityToolCustomSettings;
import com.jetbrains.php.tools.quality.QualityToolProcessCreator;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCSCustomOptionsForm extends QualityToolCustomSettings {

  @NotNull
  private final Project myProject;
  /**
   * Shared with the caller and changed in place by apply.
   */
  private final PhpCSConfiguration myConfiguration;
  private TextFieldWithBrowseButton myBeautifierPathField;
  private JPanel myPhpcsbfPanel;
  private JPanel myTopPanel;

  public PhpCSCustomOptionsForm(@NotNull Project project, PhpCSConfiguration configuration) {
    myProject = project;
    myConfiguration = configuration;

    // Must run before the browse listeners are attached, because it creates myBeautifierPathField
    // and both panels; without it the lines below would dereference null fields.
    setupUI();

    // Picks one file and no folders; directories stay visible for navigation, and only files named
    // phpcbf or phpcbf.bat are shown.
    final FileChooserDescriptor descriptor = new FileChooserDescriptor(true, false, false, false, false, false) {
      @Override
      public boolean isFileVisible(VirtualFile file, boolean showHiddenFiles) {
        return file.isDirectory() || isValidBeautifierTool(file.getPath());
      }
    };
    if (configuration.isLocal()) {
      myBeautifierPathField.addBrowseFolderListener(PhpBundle.message("quality.tool.phpcbf.location"),
                                                    PhpBundle.message("quality.tool.phpcbf.location.descr"), null, descriptor);
    }
    else {
      PhpRemoteInterpreterManager manager = PhpRemoteInterpreterManager.getInstance();
      assert (manager != null);
      try {
        // Remote SDK data gets the remote browser; any other result, including null, falls back to
        // the local file chooser.
        final PhpSdkAdditionalData data =
          PhpInterpretersManagerImpl.getInstance(myProject).findInterpreterDataById(myConfiguration.getInterpreterId());
        if (data instanceof RemoteSdkAdditionalData) {
          myBeautifierPathField.addActionListener(manager
                                                    .createRemoteBrowserAction(myProject, data, "Select path",
                                                                               myBeautifierPathField.getTextField(), false));
        }
        else {
          myBeautifierPathField.addBrowseFolderListener(PhpBundle.message("quality.tool.phpcbf.location"),
                                                        PhpBundle.message("quality.tool.phpcbf.location.descr"), null, descriptor);
        }
      }
      catch (PhpInvalidSdkTypeException e) {
        // Hiding the button leaves typing as the only way to enter the path when the interpreter's
        // SDK type is rejected.
        myBeautifierPathField.getButton().setVisible(false);
      }
    }

    HideableDecorator decorator = new HideableDecorator(myTopPanel, PhpBundle.message("quality.tool.phpcbf.settings"), false);
    decorator.setContentComponent(myPhpcsbfPanel);
    // Starts expanded only when a beautifier path is already stored, so an empty setting stays
    // collapsed.
    decorator.setOn(!StringUtil.isEmpty(myConfiguration.getPhpCodeBeautifierPath()));
  }

  static boolean isValidBeautifierTool(final String path) {
    final String toolName = PathUtil.getFileName(path);
    // Exact, case-sensitive match on the last path segment: "/usr/bin/phpcbf" passes, while
    // "phpcbf.phar" or "PHPCBF" fail.
    return toolName.equals("phpcbf") || toolName.equals("phpcbf.bat");
  }

  @Override
  @Nls(capitalization = Nls.Capitalization.Title)
  public String getDisplayName() {
    return PhpBundle.message("quality.tool.phpcbf.settings");
  }

  @Override
  @Nullable
  public JComponent createComponent() {
    return myTopPanel;
  }

  @Override
  public boolean isModified() {
    // Plain string comparison, so even a whitespace difference counts as a change.
    return !myConfiguration.getPhpCodeBeautifierPath().equals(myBeautifierPathField.getText());
  }

  @Override
  public void reset() {
    myBeautifierPathField.setText(myConfiguration.getPhpCodeBeautifierPath());
  }

  @Override
  public void apply() throws ConfigurationException {
    // Stores the text exactly as typed; there is no trimming here, and validate runs separately.
    myConfiguration.setPhpCodeBeautifierPath(myBeautifierPathField.getText());
  }

  @NotNull
  @Override
  public Pair<Boolean, String> validate() {
    String path = myBeautifierPathField.getText();

    // An empty or blank path is accepted with an empty message, so the beautifier can be left
    // unset.
    if (StringUtil.isEmptyOrSpaces(path)) {
      return Pair.create(true, "");
    }

    // The name check runs before any process is started, so a wrongly named file is rejected
    // without running anything.
    if (!isValidBeautifierTool(path)) {
      return Pair.create(false, PhpBundle.message("quality.tool.selected.file.is.not.phpcbf"));
    }

    try {
      // Runs the tool with "--version" through the configuration's interpreter id and timeout,
      // with the panel as the parent of the progress dialog.
      final ProcessOutput processOutput =
        QualityToolProcessCreator.getToolOutput(myProject, myConfiguration.getInterpreterId(), path, myConfiguration.getTimeout(),
                                                PhpBundle.message("validating1"), myTopPanel, "--version");
      String out = processOutput.getStdout();
      // Some setups print the version to stderr, so stderr is used when stdout is empty.
      if (StringUtil.isEmpty(out)) {
        out = processOutput.getStderr();
      }
      return PhpCSConfigurableForm.doValidation(out);
    }
    catch (ExecutionException e) {
      // A launch failure is reported as invalid, with the exception message shown to the user.
      return Pair.create(false, e.getMessage());
    }
  }

  /**
   * Builds a one-row, two-column grid inside the top panel: a fixed-size label in column 0 and, in
   * column 1, a nested panel whose path field spans both of its columns and grows horizontally.
   */
  private void setupUI() {
    myTopPanel = new JPanel();
    myTopPanel.setLayout(new BorderLayout(0, 0));
    myPhpcsbfPanel = new JPanel();
    myPhpcsbfPanel.setLayout(new GridLayoutManager(1, 2, new Insets(5, 0, 0, 0), -1, -1, false, false));
    myTopPanel.add(myPhpcsbfPanel, BorderLayout.CENTER);
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myPhpcsbfPanel.add(panel1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
                                                   GridConstraints.FILL_BOTH,
                                                   GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW |
                                                   GridConstraints.SIZEPOLICY_WANT_GROW,
                                                   GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW |
                                                   GridConstraints.SIZEPOLICY_WANT_GROW, null,
                                                   null, null, 0, true));
    myBeautifierPathField = new TextFieldWithBrowseButton();
    panel1.add(myBeautifierPathField, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                          GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW |
                                                          GridConstraints.SIZEPOLICY_WANT_GROW,
                                                          GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null,
                                                          null, null));
    final JBLabel pathLabel = new JBLabel();
    // The bundle text may contain '&' markers, which loadLabelText turns into a mnemonic.
    loadLabelText(pathLabel, DynamicBundle.getBundle("messages/PhpBundle", PhpCSCustomOptionsForm.class)
      .getString("quality.tool.phpcbf.path"));
    myPhpcsbfPanel.add(pathLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                                                      GridConstraints.FILL_HORIZONTAL,
                                                      GridConstraints.SIZEPOLICY_FIXED,
                                                      GridConstraints.SIZEPOLICY_FIXED, null, null,
                                                      null));
  }

  public JComponent getRootComponent() {
    return myTopPanel;
  }

  // '&' marks the mnemonic character, "&&" stands for a literal ampersand
  private void loadLabelText(JLabel label, String text) {
    // Trace: "&Path" shows "Path" with mnemonic 'P' at index 0; "A&&B" shows "A&B" with no
    // mnemonic; a trailing '&' is dropped by the break.
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
        // Only the first single '&' sets the mnemonic; any later ones are simply removed from the
        // text.
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          // The index refers to the stripped text in result, not the original, because the markers
          // have already been removed.
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    label.setText(result.toString());
    if (haveMnemonic) {
      label.setDisplayedMnemonic(mnemonic);
      label.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
