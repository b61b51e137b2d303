/*
 * A modal dialog in which the user picks a framework command-line tool file and, optionally, a PHP
 * interpreter, then gets the choice back as a path and interpreter id. setupUI builds the Swing
 * layout, initialize wires the browse button and starts DialogWrapper validation, doValidate
 * checks the interpreter and then the chosen file through getPath, and getData packs the result
 * into Data. Data also turns a stored "php tool" invocation string back into its two parts and
 * builds command arrays from it. Subclasses supply the titles, label and file chooser descriptor
 * through the abstract hooks.
 */
package com.jetbrains.php.framework.ui;

import com.intellij.DynamicBundle;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.php.FrameworkBundle;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpreterComboBox;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FrameworkPathDialog extends DialogWrapper {

  /**
   * Marker returned in place of an interpreter id when the combo selection cannot be resolved to a
   * configured interpreter.
   */
  public static final String PROJECT_INTERPRETER = "PROJECT_DEFAULT_INTERPRETER";

  private JPanel myMainPanel;
  private TextFieldWithBrowseButton myPathField;
  private JLabel myPathLabel;
  private JPanel myPhpSettingsPanel;
  protected JPanel myAdditionalPanel;
  private PhpInterpreterComboBox myPhpInterpreterComboBox1;
  /**
   * Null when the dialog was opened through the project-less constructor; it is passed as-is to
   * the interpreter manager and the combo.
   */
  @Nullable
  protected final Project myProject;
  private final boolean myNeedsPhp;
  /**
   * File names the path field must end with; getPath accepts a file whose base name equals any one
   * of them.
   */
  private final String[] myExecutableNames;

  /**
   * Both constructors assign myProject before setupUI, because setupUI first calls
   * createUIComponents, which builds the interpreter combo from myProject, and initialize needs
   * the components that setupUI creates.
   */
  protected FrameworkPathDialog(boolean needsPhp, String... executableNames) {
    super(true);
    myNeedsPhp = needsPhp;
    myExecutableNames = executableNames;
    myProject = null;
    setupUI();
    initialize(null);
  }

  protected FrameworkPathDialog(@NotNull final Project project, boolean needsPhp, String... executableNames) {
    super(project, false);

    myNeedsPhp = needsPhp;
    myExecutableNames = executableNames;
    myProject = project;
    setupUI();
    initialize(project);
  }

  /**
   * Must run after setupUI: it labels and wires components created there, and init() pulls the
   * content from createCenterPanel, which returns myMainPanel.
   */
  protected final void initialize(@Nullable final Project project) {
    setTitle(getDialogTitle());

    myPathLabel.setText(getPathLabelText());
    // The browse action opens a chooser configured by the subclass hooks and writes the whole
    // chosen path into the text field.
    myPathField.addActionListener(new ComponentWithBrowseButton.BrowseFolderActionListener<JTextField>(getFileChooserTitle(),
                                                                                                       getFileChooserDescription(),
                                                                                                       myPathField,
                                                                                                       null,
                                                                                                       getFileChooserDescriptor(),
                                                                                                       TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT) {

      @Nullable
      @Override
      protected VirtualFile getInitialFile() {
        // Delegates to the overridable hook with the project captured at initialize time, which is
        // null for the project-less constructor.
        return FrameworkPathDialog.this.getInitialFile(project);
      }

      @Override
      public void actionPerformed(ActionEvent e) {
        // check if this can be run with UI
        String interpreterName = myPhpInterpreterComboBox1.getSelectedItemName();
        // With no interpreter selected the chooser opens as usual; otherwise it opens only for a
        // configured local interpreter, so for a remote or unknown one the click does nothing.
        if (interpreterName == null) {
          super.actionPerformed(e);
        }
        else {
          PhpInterpretersManagerImpl manager = PhpInterpretersManagerImpl.getInstance(FrameworkPathDialog.this.myProject);
          final PhpInterpreter phpInterpreter = manager.findInterpreter(interpreterName);
          if (phpInterpreter != null && !phpInterpreter.isRemote()) {
            // fine
            super.actionPerformed(e);
          }
        }
      }
    });

    // The panel is only hidden, not removed, so the combo keeps its selection and doValidate still
    // reads it.
    myPhpSettingsPanel.setVisible(myNeedsPhp);

    setModal(true);
    init();
    pack();
    initValidation();
  }

  @Override
  protected boolean postponeValidation() {
    // Returning false keeps DialogWrapper from postponing validation, so doValidate results show
    // up as the user edits.
    return false;
  }

  @Nullable
  @Override
  protected ValidationInfo doValidate() {
    if (myNeedsPhp) {
      // The PHP interpreter check runs first, and its error, if any, is reported before anything
      // about the tool path.
      ValidationInfo phpInfo = FrameworkCompositePathDialog.createStandardValidationInfo(myPhpInterpreterComboBox1, getPhpExecutablePath(),
                                                                       PhpProjectConfigurationFacade.PHP_EXECUTABLE,
                                                                       FrameworkBundle.message("framework.php.executable"), myProject);
      if (phpInfo != null) return phpInfo;
    }

    // When the PHP panel is hidden, the selection of the hidden combo still decides whether the
    // path is checked.
    String interpreterName = myPhpInterpreterComboBox1.getSelectedItemName();
    PhpInterpretersManagerImpl manager = PhpInterpretersManagerImpl.getInstance(myProject);
    final PhpInterpreter phpInterpreter = manager.findInterpreter(interpreterName);
    // Path checks are skipped entirely when the interpreter is remote or cannot be found, since
    // the file then is not checked on the local disk.
    if (phpInterpreter == null || phpInterpreter.isRemote()) {
      // remote interpreter
      // todo check remote, too
      return null;
    }

    String path = getPath();

    // A null path means the text named an existing local file with none of the expected names, or
    // one that does not exist; the message form depends on how many names are expected.
    if (path == null) {
      if (myExecutableNames.length == 1) {
        return new ValidationInfo(FrameworkBundle.message("framework.path.dialog.0.not.chosen", myExecutableNames[0]), myPathField);
      }
      else if (myExecutableNames.length == 2) {
        return new ValidationInfo(FrameworkBundle.message("framework.path.dialog.neither.file.0.nor.1.is.chosen", myExecutableNames[0], myExecutableNames[1]), myPathField);
      }
      // For three or more names the list is joined with ", " and the trailing separator is cut
      // off, e.g. names a, b, c give the message, a newline, then "a, b, c".
      StringBuilder messageBuilder = new StringBuilder();
      messageBuilder.append(FrameworkBundle.message("framework.path.dialog.none.of.expected.files.is.chosen", myPathField.getText()));
      messageBuilder.append('\n');
      for (String myExecutableName : myExecutableNames) {
        messageBuilder.append(myExecutableName).append(", ");
      }
      //noinspection DialogTitleCapitalization
      return new ValidationInfo(messageBuilder.substring(0, messageBuilder.length() - 2), myPathField);
    }
    else if (path.isEmpty()) {
      // FIXME make this produce validation info
      new ValidationInfo(FrameworkBundle.message("framework.path.dialog.path.not.provided"), myPathField);
    }
    return null;
  }

  /**
   * Returns "" for an empty field, the system-dependent path for an existing file whose name
   * matches an expected name, and null otherwise. Example: with names zf.sh and zf.bat, text
   * "/opt/zf/bin/zf.bat" on an existing file fails the first pass and returns on the second. With
   * no expected names the loop never runs and the result is null.
   */
  @Nullable
  public final String getPath() {
    final String text = myPathField.getText();
    for (final String expectedFileName : myExecutableNames) {
      @Nullable
      String okPath = null;
      if (StringUtil.isEmpty(text)) {
        // tool will be invoked as a name, take it at face value.
        okPath = "";
      }
      else {
        File givenFile = new File(text);
        if (givenFile.exists()) {
          // check if a suitable executable is given
          String baseName = givenFile.getName();
          // The variant array holds only the current expected name, so each pass compares against
          // exactly one name.
          for (String expectedVariant : new String[]{expectedFileName}) {
            if (baseName.equals(expectedVariant)) {
              okPath = FileUtil.toSystemDependentName(givenFile.getPath());
              break;
            }
          }
        }
      }
      if (okPath != null) return okPath;
    }
    return null;
  }

  @NotNull
  private String getPhpExecutablePath() {
    // Callers must only use this when the dialog was built with needsPhp; with assertions on,
    // other calls fail here.
    assert myNeedsPhp;

    String interpreterName = myPhpInterpreterComboBox1.getSelectedItemName();
    if (interpreterName != null) {
      // Returns the interpreter id rather than its name; a selected name that no longer resolves
      // falls through to the project marker.
      final PhpInterpreter interpreter = PhpInterpretersManagerImpl.getInstance(myProject).findInterpreter(interpreterName);
      if (interpreter != null) {
        String interpreterID = interpreter.getId();
        return interpreterID;
      }

      // otherwise something changed so fallback to default
    }

    return PROJECT_INTERPRETER;
  }

  /**
   * Stores the raw field text, not the validated getPath result, together with the interpreter id
   * or the project marker.
   */
  public Data getData() {
    return new Data(StringUtil.notNullize(myPathField.getText()), StringUtil.notNullize(getPhpExecutablePath()));
  }

  protected final JComponent createCenterPanel() {
    return myMainPanel;
  }

  public final JComponent getPreferredFocusedComponent() {
    return myPathField.getTextField();
  }


  /**
   * Raw text of the field, with none of the existence or name checks getPath applies.
   */
  protected String getPathFieldText() {
    return myPathField.getText();
  }

  @Nls
  protected abstract String getDialogTitle();

  @Nls
  protected abstract String getFileChooserTitle();

  @Nls
  protected abstract String getFileChooserDescription();

  protected abstract FileChooserDescriptor getFileChooserDescriptor();

  @Nls
  protected abstract String getPathLabelText();

  /**
   * Immutable pair of tool path and PHP executable or interpreter id, with helpers to parse and
   * build command lines.
   */
  public static final class Data {
    public static final Data EMPTY = new Data("", "");
    @NotNull private final String myPath;
    @NotNull private final String myPhpPath;

    public Data(@NotNull String path, @NotNull String phpPath) {
      myPath = path;
      myPhpPath = phpPath;
    }

    @NotNull
    public String getPath(boolean quoteIfNeeded) {
      // Wraps the value in double quotes only when it contains a space, so parseInvokeText can
      // split it back apart.
      return quoteIfNeeded && myPath.contains(" ") ? "\"" + myPath + "\"" : myPath;
    }

    @NotNull
    public String getPhpPath(boolean quoteIfNeeded) {
      return quoteIfNeeded && myPhpPath.contains(" ") ? "\"" + myPhpPath + "\"" : myPhpPath;
    }

    /**
     * Reads "php tool" order: the first token is the PHP part, the second the tool path, and
     * tokens after the second are ignored. Example: php "/my tools/zf.sh" gives path /my
     * tools/zf.sh and phpPath php; a single token becomes the path with an empty PHP part.
     */
    public static Data parseInvokeText(@Nullable String invokeText) {
      if (invokeText == null) return EMPTY;
      List<String> parts = StringUtil.splitHonorQuotes(invokeText, ' ');
      if (parts.isEmpty()) return EMPTY;
      if (parts.size() == 1) {
        return new Data(StringUtil.unquoteString(parts.get(0)), "");
      }
      return new Data(StringUtil.unquoteString(parts.get(1)), StringUtil.unquoteString(parts.get(0)));
    }

    /**
     * Builds PHP part, tool path, then args unquoted; e.g. args create, project give a
     * four-element array.
     */
    public String[] createCommand(@NonNls String... args) {
      String[] newParts = new String[args.length + 2];
      newParts[0] = getPhpPath(false);
      newParts[1] = getPath(false);
      System.arraycopy(args, 0, newParts, 2, args.length);
      return newParts;
    }
  }

  /**
   * Called at the start of setupUI so the combo exists before it is placed; registering it with
   * the dialog's disposable ties its disposal to the dialog's.
   */
  public void createUIComponents() {
    myPhpInterpreterComboBox1 = new CommandLineToolsInterpreterCombo(myProject);
    myPhpInterpreterComboBox1.reset();
    Disposer.register(getDisposable(), myPhpInterpreterComboBox1);
  }

  @Nullable
  protected VirtualFile getInitialFile(@Nullable final Project project) {
    return null;
  }

  /**
   * Builds the dialog layout.
   *
   * @noinspection ALL
   */
  private void setupUI() {
    // The combo must be created before the grid below adds it to the PHP settings panel.
    createUIComponents();
    myMainPanel = new JPanel();
    myMainPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final JPanel panel1 = new JPanel();
    // Row 0 holds the label and path field, row 1 the PHP settings spanning both columns, and row
    // 2 a vertical spacer that takes spare height.
    panel1.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myMainPanel.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null,
                                                null));
    myPathField = new TextFieldWithBrowseButton();
    panel1.add(myPathField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer1 = new Spacer();
    panel1.add(spacer1, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                                            GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                            GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    myPathLabel = new JLabel();
    // This bundle text is only a default; initialize replaces it with getPathLabelText.
    loadLabelText(myPathLabel, DynamicBundle.getBundle("messages/FrameworkBundle", FrameworkPathDialog.class)
      .getString("framework.zend1.path.to.zf.tool"));
    panel1.add(myPathLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myPhpSettingsPanel = new JPanel();
    myPhpSettingsPanel.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    panel1.add(myPhpSettingsPanel, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                       GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                       GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null,
                                                       null, null, 0, true));
    // Row 1 of the PHP settings panel; the field is protected, so subclasses can reach it.
    myAdditionalPanel = new JPanel();
    myAdditionalPanel.setLayout(new BorderLayout(0, 0));
    myPhpSettingsPanel.add(myAdditionalPanel, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER,
                                                                  GridConstraints.FILL_BOTH,
                                                                  GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                  GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                  null, null, null));
    JBLabel phpInterpreterLabel = new JBLabel();
    loadLabelText(phpInterpreterLabel, DynamicBundle.getBundle("messages/FrameworkBundle", FrameworkPathDialog.class).getString("php.interpreter"));
    myPhpSettingsPanel.add(phpInterpreterLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                                    GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myPhpSettingsPanel.add(myPhpInterpreterComboBox1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                                          GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                          GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                          null, null, null));
  }

  /**
   * @noinspection ALL
   */
  public JComponent getRootComponent() {
    return myMainPanel;
  }

  /**
   * Sets the label text, using the character after the first single '&' as the mnemonic.
   *
   * @param component                  target component
   * @param text                       label text
   */
  private void loadLabelText(final JLabel component, final String text) {
    // Example: "&Path to tool" shows "Path to tool" with mnemonic 'P' at index 0; "&&" yields one
    // literal '&', and a trailing lone '&' is dropped.
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i += 1;
        if (i == text.length()) {
          break;
        }
        // Only the first single ampersand sets the mnemonic; later ones are removed from the text
        // but ignored as mnemonics.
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
