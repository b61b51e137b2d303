package com.jetbrains.php.framework.ui;

import com.intellij.DynamicBundle;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.php.FrameworkBundle;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpreterComboBox;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.framework.FrameworkUtils;
import com.jetbrains.php.framework.data.FrameworkConfigurationDescription;
import com.jetbrains.php.framework.data.FrameworkDataService;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FrameworkEditDialog extends DialogWrapper {
  private TextFieldWithBrowseButton myInvokeField;
  private JTextField myAliasField;
  private JBCheckBox myEnabledCheckBox;
  private JRadioButton myProjectVisibilityRadioButton;
  private JRadioButton myGlobalVisibilityRadioButton;
  private JBLabel myInterpreterLabel;
  JTextField myInterpreterTextField;
  PhpInterpreterComboBox myInterpreterComboBox;
  String myInterpreterName;
  private JPanel myInterpreterPlaceHolder;
  private final FrameworkDataService.FrameworkFileData myFileData;
  Project myProject;


  protected FrameworkEditDialog(@NotNull Component parent, @NotNull FrameworkDataService.FrameworkFileData fileData) {
    super(parent, true);
    setTitle(FrameworkBundle.message("framework.edit.dialog.title.edit.tool"));
    myFileData = fileData;
    FrameworkConfigurationDescription framework = fileData.getFramework();
    String invokeText = framework.getInvokeText();
    List<@NlsSafe String> split =
      invokeText != null ? StringUtil.split(invokeText, invokeText.contains("\"") ? "\"" : " ") : Collections.singletonList("");
    split.remove(" ");
    String path = split.size() > 1 ? split.get(1) : split.get(0);
    myInvokeField.setText(path);

    myProject = FrameworkUtils.getProject(parent);
    myInvokeField.addActionListener(
      new ComponentWithBrowseButton.BrowseFolderActionListener<>(FrameworkBundle.message("framework.settings.table.tool.path.header"),
                                                                 FrameworkBundle.message("framework.choose.path.to.executable"),
                                                                 myInvokeField,
                                                                 myProject,
                                                                 FileChooserDescriptorFactory.createSingleFileOrExecutableAppDescriptor(),
                                                                 TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT) {
        @Override
        public void actionPerformed(@NotNull ActionEvent e) {
          String selectedItemName = myInterpreterComboBox.getSelectedItemName();
          if (selectedItemName == null) {
            super.actionPerformed(e);
          }
          else {
            PhpInterpretersManagerImpl interpretersManager = PhpInterpretersManagerImpl.getInstance(myProject);
            PhpInterpreter interpreter = interpretersManager.findInterpreter(selectedItemName);
            if (interpreter != null && !interpreter.isRemote()) {
              super.actionPerformed(e);
            }
          }
        }
      });

    myAliasField.setText(framework.getAlias());
    myEnabledCheckBox.setSelected(framework.isEnabled());
    if (fileData.isProjectVisibility()) {
      myProjectVisibilityRadioButton.setSelected(true);
    }
    else {
      myGlobalVisibilityRadioButton.setSelected(true);
    }

    myInterpreterComboBox = new CommandLineToolsInterpreterCombo(myProject);
    List<PhpInterpreter> interpreters = PhpInterpretersManagerImpl.getInstance(myProject).getInterpreters();

    myInterpreterName = split.size() > 1 ? StringUtil.trim(split.get(0)) : "";
    if (StringUtil.isEmpty(myInterpreterName) || myInterpreterName.equals("EXECUTABLE")) {
      myInterpreterTextField = new JTextField();
      myInterpreterTextField.setVisible(false);
      myInterpreterLabel.setVisible(false);
    }
    else if ("PROJECT_DEFAULT_INTERPRETER".equals(myInterpreterName)) {
      myInterpreterComboBox.setModel(interpreters, null);
    }
    else {
      PhpInterpreter interpreter = PhpInterpretersManagerImpl.getInstance(myProject).findInterpreterById(myInterpreterName);
      if (interpreter != null) {
        myInterpreterComboBox.setModel(interpreters, interpreter);
      }
      else {
        try { // unknown interpreter id; a value that is not a UUID is shown as plain text
          UUID.fromString(myInterpreterName);
          PhpInterpreter unknownInterpreter = new PhpInterpreter();
          unknownInterpreter.setName(FrameworkBundle.message("framework.settings.table.interpreter.unknown"));
          myInterpreterComboBox.setModel(interpreters, unknownInterpreter);
        }
        catch (IllegalArgumentException iae) {
          myInterpreterTextField = new JTextField();
          myInterpreterTextField.setText(myInterpreterName);
        }
      }
    }


    myInterpreterPlaceHolder.add(myInterpreterTextField != null ? myInterpreterTextField : myInterpreterComboBox);
    init();
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    return myMainPanel;
  }

  @Override
  protected @Nullable ValidationInfo doValidate() {
    if (StringUtil.isEmpty(myInvokeField.getText())) {
      return new ValidationInfo(FrameworkBundle.message("framework.0.not.provided",
                                                        FrameworkBundle.message("framework.settings.table.tool.path.header")),
                                myInvokeField);
    }
    if (StringUtil.isEmpty(myAliasField.getText())) {
      return new ValidationInfo(FrameworkBundle.message("framework.0.not.provided",
                                                        FrameworkBundle.message("framework.settings.table.alias.header")),
                                myAliasField);
    }
    return null;
  }

  @Override
  protected boolean postponeValidation() {
    return false;
  }

  @Override
  protected void doOKAction() {
    FrameworkConfigurationDescription framework = myFileData.getFramework();
    framework.setAlias(myAliasField.getText());
    String interpreterName;
    if (myInterpreterTextField != null) {
      String interpreterText = myInterpreterTextField.getText();
      interpreterName = StringUtil.isEmpty(interpreterText) ? "EXECUTABLE" : interpreterText;
    }
    else {
      String selectedItemName = myInterpreterComboBox.getSelectedItemName();
      if (selectedItemName == null) {
        interpreterName = "PROJECT_DEFAULT_INTERPRETER";
      }
      else if (selectedItemName.equals(FrameworkBundle.message("framework.settings.table.interpreter.unknown"))) {
        interpreterName = myInterpreterName;
      }
      else {
        String interpreterId = PhpInterpretersManagerImpl.getInstance(myProject).findInterpreterId(selectedItemName);
        interpreterName = interpreterId != null ? interpreterId : myInterpreterName;
      }
    }

    if (interpreterName.contains(" ")) interpreterName = "\"" + interpreterName + "\"";
    String text = myInvokeField.getText();
    if (text.contains(" ")) text = "\"" + text + "\"";
    framework.setInvokeText(interpreterName + " " + text);

    framework.setEnabled(myEnabledCheckBox.isSelected());
    myFileData.setProjectVisibility(myProjectVisibilityRadioButton.isSelected());
    super.doOKAction();
  }

  @Override
  protected @Nullable String getDimensionServiceKey() {
    return "FrameworkEditDialogDimensionKey";
  }

  private JPanel myMainPanel;

  {
// GUI initializer generated by IntelliJ IDEA GUI Designer
// >>> IMPORTANT!! <<<
// DO NOT EDIT OR ADD ANY CODE HERE!
    $$$setupUI$$$();
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   * >>> IMPORTANT!! <<<
   * DO NOT edit this method OR call it in your code!
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    myMainPanel = new JPanel();
    myMainPanel.setLayout(new GridLayoutManager(6, 3, new Insets(10, 10, 10, 10), -1, -1, false, false));
    final Spacer spacer1 = new Spacer();
    myMainPanel.add(spacer1, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1,
                                                 GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null,
                                                 null));
    final JLabel label1 = new JLabel();
    loadLabelText(label1, DynamicBundle.getBundle("messages/FrameworkBundle", FrameworkEditDialog.class).getString("framework.custom.framework.dialog.tool.path"));
    myMainPanel.add(label1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myInvokeField = new TextFieldWithBrowseButton();
    myMainPanel.add(myInvokeField, new GridConstraints(2, 1, 1, 2, GridConstraints.ANCHOR_WEST,
                                                       GridConstraints.FILL_HORIZONTAL,
                                                       GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                       GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
    final JLabel label2 = new JLabel();
    loadLabelText(label2, DynamicBundle.getBundle("messages/FrameworkBundle", FrameworkEditDialog.class).getString("framework.custom.framework.dialog.command.alias"));
    myMainPanel.add(label2, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myAliasField = new JTextField();
    myMainPanel.add(myAliasField, new GridConstraints(3, 1, 1, 2, GridConstraints.ANCHOR_WEST,
                                                      GridConstraints.FILL_HORIZONTAL,
                                                      GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                      GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
    myEnabledCheckBox = new JBCheckBox();
    loadButtonText(myEnabledCheckBox, DynamicBundle.getBundle("messages/FrameworkBundle", FrameworkEditDialog.class).getString("checkbox.enabled"));
    myMainPanel.add(myEnabledCheckBox, new GridConstraints(0, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                           GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null,
                                                           null));
    final JLabel label3 = new JLabel();
    loadLabelText(label3, DynamicBundle.getBundle("messages/FrameworkBundle", FrameworkEditDialog.class).getString("label.visibility"));
    myMainPanel.add(label3, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myProjectVisibilityRadioButton = new JRadioButton();
    loadButtonText(myProjectVisibilityRadioButton, DynamicBundle.getBundle("messages/FrameworkBundle", FrameworkEditDialog.class).getString("radio.button.current.project"));
    myMainPanel.add(myProjectVisibilityRadioButton, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST,
                                                                        GridConstraints.FILL_NONE,
                                                                        GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                                        GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                        GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myGlobalVisibilityRadioButton = new JRadioButton();
    loadButtonText(myGlobalVisibilityRadioButton, DynamicBundle.getBundle("messages/FrameworkBundle", FrameworkEditDialog.class).getString("radio.button.global"));
    myMainPanel.add(myGlobalVisibilityRadioButton, new GridConstraints(4, 2, 1, 1, GridConstraints.ANCHOR_WEST,
                                                                       GridConstraints.FILL_NONE,
                                                                       GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                                       GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                       GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myInterpreterLabel = new JBLabel();
    loadLabelText(myInterpreterLabel, DynamicBundle.getBundle("messages/FrameworkBundle", FrameworkEditDialog.class).getString("php.interpreter"));
    myMainPanel.add(myInterpreterLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE,
                                                            GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null,
                                                            null));
    myInterpreterPlaceHolder = new JPanel();
    myInterpreterPlaceHolder.setLayout(new BorderLayout(0, 0));
    myMainPanel.add(myInterpreterPlaceHolder, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
                                                                  GridConstraints.FILL_BOTH,
                                                                  GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                                  GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                  GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                                  GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    label1.setLabelFor(myInvokeField);
    label2.setLabelFor(myAliasField);
    final ButtonGroup buttonGroup;
    buttonGroup = new ButtonGroup();
    buttonGroup.add(myGlobalVisibilityRadioButton);
    buttonGroup.add(myProjectVisibilityRadioButton);
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }

  /**
   * Load label text for component from text with mnemonic. Two ampersand
   * ('&&') are replaced with single one. Single ampersand indicates
   * the mnemonic symbol.
   *
   * @param c    component to load text.
   * @param text text with optional ampersand.
   */
  private void loadLabelText(JLabel c, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemon = false;
    char mnemon = 0;
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) {
          break;
        }
        if (!haveMnemon && text.charAt(i) != '&') {
          haveMnemon = true;
          mnemon = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    c.setText(result.toString());
    if (haveMnemon) {
      c.setDisplayedMnemonic(mnemon);
      c.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

  /**
   * Load button text for component from text with mnemonic. Two ampersand
   * ('&&') are replaced with single one. Single ampersand indicates
   * the mnemonic symbol.
   *
   * @param b    button to load text.
   * @param text text with optional ampersand.
   */
  private void loadButtonText(AbstractButton b, String text) {
    StringBuffer plainText = new StringBuffer();
    boolean haveMnemon = false;
    char mnemon = 0;
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) {
          break;
        }
        if (!haveMnemon && text.charAt(i) != '&') {
          haveMnemon = true;
          mnemon = text.charAt(i);
          mnemonicIndex = plainText.length();
        }
      }
      plainText.append(text.charAt(i));
    }
    b.setText(plainText.toString());
    if (haveMnemon) {
      b.setMnemonic(mnemon);
      b.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
