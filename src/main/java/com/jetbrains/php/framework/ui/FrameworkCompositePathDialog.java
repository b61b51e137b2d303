package com.jetbrains.php.framework.ui;

import com.intellij.DynamicBundle;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.TextBrowseFolderListener;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBRadioButton;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpreterComboBox;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.php.FrameworkBundle.message;

public abstract class FrameworkCompositePathDialog extends DialogWrapper {

  protected final @Nullable Project myProject;

  private JPanel myMainPanel;
  private JBRadioButton myScriptRadioButton;
  private JPanel myScriptPanel;
  private TextFieldWithBrowseButton myScriptPathField;
  private JLabel myScriptPathLabel;
  private JBRadioButton myExecutableRadioButton;
  private JPanel myExecutablePanel;
  private JLabel myExecutablePathLabel;
  private TextFieldWithBrowseButton myExecutablePathField;
  protected JTextField myAliasField;
  private JPanel myAliasPanel;
  protected JPanel myAdditionalPanel;
  private PhpInterpreterComboBox myPhpInterpreterComboBox1;

  private final TextsBuilder myTextsBuilder;

  public static final String EXECUTABLE = "EXECUTABLE";

  protected FrameworkCompositePathDialog(final @NotNull TextsBuilder textsBuilder, final boolean aliasVisible) {
    super(true);
    this.myTextsBuilder = textsBuilder;
    myProject = null;
    $$$setupUI$$$();
    initialize(aliasVisible);
  }

  protected FrameworkCompositePathDialog(final @NotNull Project project, final @NotNull TextsBuilder builder, final boolean aliasVisible) {
    super(project, false);
    myTextsBuilder = builder;
    this.myProject = project;
    $$$setupUI$$$();
    initialize(aliasVisible);
  }

  private void initialize(boolean aliasVisible) {
    setTitle(myTextsBuilder.myTitle);
    myAliasPanel.setVisible(aliasVisible);
    myScriptRadioButton.setText(myTextsBuilder.myScriptRadioButtonText);

    ActionListener listener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        boolean isExecutableSelected = isExecutableSelected();
        UIUtil.setEnabled(myExecutablePanel, isExecutableSelected, true);
        UIUtil.setEnabled(myScriptPanel, !isExecutableSelected, true);
      }
    };

    myScriptRadioButton.addActionListener(listener);
    myScriptPathLabel.setText(myTextsBuilder.myScriptPathLabelText);
    initPathField(myScriptPathField,
                  myTextsBuilder.myScriptFileDescriptorTitle,
                  myTextsBuilder.myScriptFileDescriptorDescription,
                  getInitialScriptPath());

    myExecutableRadioButton.setText(myTextsBuilder.myExecutableRadioButtonText);
    myExecutableRadioButton.addActionListener(listener);
    myExecutablePathLabel.setText(myTextsBuilder.myExecutablePathLabelText);
    initPathField(myExecutablePathField,
                  myTextsBuilder.myExecutableFileDescriptorTitle,
                  myTextsBuilder.myExecutableFileDescriptorDescription,
                  getInitialExecutablePath());

    boolean isExecutableSelected = getInitialExecutablePath() != null;
    if (isExecutableSelected) {
      myExecutableRadioButton.setSelected(true);
    }
    else {
      myScriptRadioButton.setSelected(true);
    }
    UIUtil.setEnabled(myExecutablePanel, isExecutableSelected, true);
    UIUtil.setEnabled(myScriptPanel, !isExecutableSelected, true);

    setModal(true);
    init();
    pack();
    initValidation();
  }

  @Override
  protected boolean postponeValidation() {
    return false;
  }

  private void createUIComponents() {
    myPhpInterpreterComboBox1 = new CommandLineToolsInterpreterCombo(myProject);
    myPhpInterpreterComboBox1.reset();
    Disposer.register(getDisposable(), myPhpInterpreterComboBox1);
  }

  private void initPathField(TextFieldWithBrowseButton pathField,
                             @NlsContexts.DialogTitle String fileDescriptorTitle,
                             @NlsContexts.Label String fileDescriptorDescription,
                             final @Nullable String initialPath) {
    FileChooserDescriptor fileDescriptor = FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor();
    fileDescriptor.setTitle(fileDescriptorTitle);
    fileDescriptor.setDescription(fileDescriptorDescription);
    TextBrowseFolderListener listener = new TextBrowseFolderListener(fileDescriptor) {
      @Nullable
      @Override
      protected VirtualFile getInitialFile() {
        if (initialPath != null) {
          VirtualFile file = LocalFileSystem.getInstance().findFileByPath(initialPath);
          if (file != null) {
            return file;
          }
        }
        return super.getInitialFile();
      }

      @Override
      public void actionPerformed(ActionEvent e) {
        String selectedPhpInterpreterName = myPhpInterpreterComboBox1.getSelectedItemName();
        if (selectedPhpInterpreterName == null) {
          super.actionPerformed(e);
          return;
        }
        PhpInterpretersManagerImpl manager = PhpInterpretersManagerImpl.getInstance(FrameworkCompositePathDialog.this.myProject);
        PhpInterpreter selectedPhpInterpreter = manager.findInterpreter(selectedPhpInterpreterName);
        if (selectedPhpInterpreter == null) {
          return;
        }
        if (!selectedPhpInterpreter.isRemote()) {
          super.actionPerformed(e);
        }
      }
    };
    pathField.addBrowseFolderListener(listener);

    if (initialPath != null) {
      pathField.setText(FileUtil.toSystemDependentName(initialPath));
    }
  }

  @Override
  protected @Nullable ValidationInfo doValidate() {
    if (myAliasPanel.isVisible() && StringUtil.isEmpty(myAliasField.getText())) {
      return new ValidationInfo(message("framework.0.not.provided",
                                        message("framework.settings.table.alias.header")),
                                myAliasField);
    }

    if (myExecutableRadioButton.isSelected()) {
      return createExecutableValidationInfo(myExecutablePathField);
    }

    ValidationInfo phpExecutableValidationInfo = createStandardValidationInfo(myPhpInterpreterComboBox1, getPhpExecutablePath(),
                                                                              PhpProjectConfigurationFacade.PHP_EXECUTABLE,
                                                                              myTextsBuilder.myPhpExecutablePresentableName, myProject);
    if (phpExecutableValidationInfo != null) {
      return phpExecutableValidationInfo;
    }
    String selectedPhpInterpreterName = myPhpInterpreterComboBox1.getSelectedItemName();
    PhpInterpretersManagerImpl manager = PhpInterpretersManagerImpl.getInstance(myProject);
    PhpInterpreter selectedPhpInterpreter = manager.findInterpreter(selectedPhpInterpreterName);
    if (selectedPhpInterpreter == null) {
      return null;
    }
    if (!selectedPhpInterpreter.isRemote()) {
      return createScriptValidationInfo(myScriptPathField);
    }
    return null;
  }

  protected abstract @Nullable ValidationInfo createExecutableValidationInfo(TextFieldWithBrowseButton field);

  protected abstract @Nullable ValidationInfo createScriptValidationInfo(TextFieldWithBrowseButton field);

  protected static ValidationInfo createStandardValidationInfo(final JComponent field,
                                                               final String path,
                                                               final String execName,
                                                               final String presentable,
                                                               final Project project) {
    return createValidationInfo(field, path,
                                message("framework.path.to.0.is.not.provided", execName),
                                message("framework.0.1.is.not.chosen", presentable, execName),
                                project);
  }

  protected static ValidationInfo createValidationInfo(final JComponent field,
                                                       final String path,
                                                       @Nls final String notProvidedMessage,
                                                       @Nls final String wrongPathMessage) {
    if (path == null) {
      return new ValidationInfo(wrongPathMessage, field);
    }
    if (path.isEmpty()) {
      return new ValidationInfo(notProvidedMessage, field);
    }
    return null;
  }

  protected static ValidationInfo createValidationInfo(final JComponent field,
                                                       final String path,
                                                       @Nls final String notProvidedMessage,
                                                       @Nls final String wrongPathMessage,
                                                       final Project project) {
    if (path == null) {
      PhpProjectConfigurationFacade facade = PhpProjectConfigurationFacade.getInstance(project);
      PhpInterpreter interpreter = facade.getInterpreter();
      if (interpreter == null) {
        return new ValidationInfo(wrongPathMessage, field);
      }
      else {
        return null;
      }
    }
    if (path.isEmpty()) {
      return new ValidationInfo(notProvidedMessage, field);
    }
    return null;
  }

  protected abstract @Nullable String getInitialExecutablePath();

  protected abstract @Nullable String getInitialScriptPath();

  private @NotNull String getPhpExecutablePath() {
    final String selectedPhpInterpreterName = myPhpInterpreterComboBox1.getSelectedItemName();
    if (selectedPhpInterpreterName != null) {
      PhpInterpretersManagerImpl manager = PhpInterpretersManagerImpl.getInstance(myProject);
      PhpInterpreter selectedPhpInterpreter = manager.findInterpreter(selectedPhpInterpreterName);

      if (selectedPhpInterpreter != null) {
        return selectedPhpInterpreter.getId();
      }
    }
    return "PROJECT_DEFAULT_INTERPRETER";
  }

  private boolean isExecutableSelected() {
    return myExecutableRadioButton.isSelected();
  }

  protected String getScriptPath() {
    return getScriptPath(myScriptPathField.getText());
  }

  protected @Nullable String getScriptPath(String text) {
    return text;
  }

  protected @Nullable String getExecutablePath() {
    return getExecutablePath(myExecutablePathField.getText());
  }

  protected abstract @Nullable String getExecutablePath(@Nullable String execName);

  public String @NotNull [] getUserData() {
    if (isExecutableSelected()) {
      return new String[]{
        EXECUTABLE,
        getExecutablePath()
      };
    }
    return new String[]{
      getPhpExecutablePath(),
      getScriptPath()
    };
  }

  protected static @Nullable String getPath(final @Nullable String text, @Nullable String fileName) {
    if (StringUtil.isEmpty(text)) {
      return "";
    }
    File file = new File(text);
    if (file.exists() && file.isFile() && (fileName == null || fileName.equals(file.getName()))) {
      return FileUtil.toSystemDependentName(file.getPath());
    }
    return null;
  }

  protected static @Nullable String getExistingFile(final @Nullable String path) {
    if (StringUtil.isEmpty(path)) {
      return "";
    }
    File file = new File(path);
    if (file.exists() && !file.isDirectory()) {
      return FileUtil.toSystemDependentName(file.getPath());
    }
    return null;
  }

  @Override
  protected JComponent createCenterPanel() {
    return myMainPanel;
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return isExecutableSelected() ? myExecutablePathField.getTextField() : myPhpInterpreterComboBox1.getChildComponent();
  }

  protected abstract String getDimensionServiceKey();

  @NonNls
  protected abstract @Nullable String getHelpId();

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   * >>> IMPORTANT!! <<<
   * DO NOT edit this method OR call it in your code!
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    createUIComponents();
    myMainPanel = new JPanel();
    myMainPanel.setLayout(new GridLayoutManager(7, 3, new Insets(0, 0, 0, 0), -1, -1));
    final Spacer spacer1 = new Spacer();
    myMainPanel.add(spacer1, new GridConstraints(6, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                                                 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null,
                                                 null, null));
    myScriptRadioButton = new JBRadioButton();
    this.$$$loadButtonText$$$(myScriptRadioButton,
                              DynamicBundle.getBundle("messages/FrameworkBundle", FrameworkCompositePathDialog.class)
                                .getString("radio.button.php.code"));
    myMainPanel.add(myScriptRadioButton, new GridConstraints(2, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                             GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                             GridConstraints.SIZEPOLICY_FIXED,
                                                             null, null, null));
    myExecutableRadioButton = new JBRadioButton();
    this.$$$loadButtonText$$$(myExecutableRadioButton,
                              DynamicBundle.getBundle("messages/FrameworkBundle", FrameworkCompositePathDialog.class)
                                .getString("radio.button.executable"));
    myMainPanel.add(myExecutableRadioButton, new GridConstraints(4, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                                 GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                 GridConstraints.SIZEPOLICY_FIXED,
                                                                 null, null, null));
    myScriptPanel = new JPanel();
    myScriptPanel.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1));
    myMainPanel.add(myScriptPanel, new GridConstraints(3, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                       GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                       GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null,
                                                       null, null, 1));
    myScriptPathLabel = new JLabel();
    this.$$$loadLabelText$$$(myScriptPathLabel,
                             DynamicBundle.getBundle("messages/FrameworkBundle", FrameworkCompositePathDialog.class)
                               .getString("label.php.script.or.archive.path"));
    myScriptPanel.add(myScriptPathLabel,
                      new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                          GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myScriptPathField = new TextFieldWithBrowseButton();
    myScriptPanel.add(myScriptPathField,
                      new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                          GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                          GridConstraints.SIZEPOLICY_FIXED, new Dimension(300, -1),
                                          null, null));
    final JBLabel jBLabel1 = new JBLabel();
    this.$$$loadLabelText$$$(jBLabel1,
                             DynamicBundle.getBundle("messages/FrameworkBundle", FrameworkCompositePathDialog.class)
                               .getString("php.interpreter"));
    myScriptPanel.add(jBLabel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                    GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myScriptPanel.add(myPhpInterpreterComboBox1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE,
                                                                     GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                     GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                     null, null, null));
    myExecutablePanel = new JPanel();
    myExecutablePanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
    myMainPanel.add(myExecutablePanel, new GridConstraints(5, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                           GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                           GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                           null, null, null, 1));
    myExecutablePathLabel = new JLabel();
    this.$$$loadLabelText$$$(myExecutablePathLabel,
                             DynamicBundle.getBundle("messages/FrameworkBundle", FrameworkCompositePathDialog.class)
                               .getString("label.executable.path"));
    myExecutablePanel.add(myExecutablePathLabel,
                          new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                              GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myExecutablePathField = new TextFieldWithBrowseButton();
    myExecutablePanel.add(myExecutablePathField,
                          new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                              GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                              GridConstraints.SIZEPOLICY_FIXED, new Dimension(300, -1),
                                              null, null));
    myAliasPanel = new JPanel();
    myAliasPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
    myMainPanel.add(myAliasPanel, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                      GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                      GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null,
                                                      null, null));
    final JBLabel jBLabel2 = new JBLabel();
    this.$$$loadLabelText$$$(jBLabel2,
                             DynamicBundle.getBundle("messages/FrameworkBundle", FrameworkCompositePathDialog.class)
                               .getString("label.alias"));
    myAliasPanel.add(jBLabel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                   GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myAliasField = new JTextField();
    myAliasPanel.add(myAliasField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                                                       GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                       GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
    myAdditionalPanel = new JPanel();
    myAdditionalPanel.setLayout(new BorderLayout(0, 0));
    myMainPanel.add(myAdditionalPanel, new GridConstraints(1, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                           GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                           GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                           null, null, null));
    myScriptPathLabel.setLabelFor(myScriptPathField);
    myExecutablePathLabel.setLabelFor(myExecutablePathField);
    final ButtonGroup buttonGroup;
    buttonGroup = new ButtonGroup();
    buttonGroup.add(myScriptRadioButton);
    buttonGroup.add(myExecutableRadioButton);
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() { return myMainPanel; }

  /**
   * @noinspection ALL
   */
  private void $$$loadLabelText$$$(JLabel component, String text) {
    StringBuffer result = new StringBuffer();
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

  /**
   * @noinspection ALL
   */
  private void $$$loadButtonText$$$(AbstractButton component, String text) {
    StringBuffer result = new StringBuffer();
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

  public static class TextsBuilder {
    protected @Nls String myTitle;
    protected @Nls String myScriptRadioButtonText;
    protected @Nls String myPhpExecutablePresentableName = message("framework.php.executable");
    protected @Nls String myScriptPathLabelText;
    protected @Nls String myScriptFileDescriptorTitle;
    protected @Nls String myScriptFileDescriptorDescription;
    protected @Nls String myExecutableRadioButtonText;
    protected @Nls String myExecutablePathLabelText;
    protected @Nls String myExecutableFileDescriptorTitle;
    protected @Nls String myExecutableFileDescriptorDescription;
  }
}
