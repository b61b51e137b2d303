package com.jetbrains.php.wordpress.settings;

import com.intellij.DynamicBundle;
import com.intellij.facet.impl.ui.FacetErrorPanel;
import com.intellij.facet.ui.FacetEditorValidator;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.php.wordpress.WPBundle;
import com.jetbrains.php.wordpress.WPUtil;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WPSettingsPanel extends JPanel {
  private JPanel myMainPanel;
  private TextFieldWithBrowseButton myWPPathField;
  private JPanel myErrorPanel;
  private FacetErrorPanel myFacetErrorPanel;
  private boolean myEnabled;

  public WPSettingsPanel(@Nullable Project project, boolean internalValidation) {
    super(new BorderLayout());
    $$$setupUI$$$();
    add(myMainPanel);

    final FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor();
    final ComponentWithBrowseButton.BrowseFolderActionListener<JTextField> browseFolderListener = new ComponentWithBrowseButton.BrowseFolderActionListener<>(WPBundle
                                                                                                           .message(
                                                                                                             "wp.settings.select.wordpress.directory"),
                                                                                                         WPBundle
                                                                                                           .message(
                                                                                                             "wp.settings" +
                                                                                                             ".select.wordpress.root.directory"),
                                                                                                         myWPPathField, project,
                                                                                                         descriptor,
                                                                                                         TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT) {
      @Nullable
      @Override
      protected VirtualFile getInitialFile() {
        String directoryName = getComponentText();
        // an empty field starts from the last used WordPress path
        if (StringUtil.isEmptyOrSpaces(directoryName)) {
          String lastSavedPath = WPDataService.getLastWPPath();
          if (!StringUtil.isEmptyOrSpaces(lastSavedPath)) {
            lastSavedPath = FileUtil.toSystemIndependentName(lastSavedPath);
            return LocalFileSystem.getInstance().findFileByPath(lastSavedPath);
          }
        }
        return super.getInitialFile();
      }
    };
    myWPPathField.addActionListener(browseFolderListener);
    myEnabled = isEnabled();
    if (internalValidation) {
      initErrorValidation();
    }
  }

  private void initErrorValidation() {
    myFacetErrorPanel = new FacetErrorPanel();
    myErrorPanel.add(myFacetErrorPanel.getComponent(), BorderLayout.CENTER);
    myFacetErrorPanel.getValidatorsManager().registerValidator(new FacetEditorValidator() {
      @NotNull
      @Override
      public ValidationResult check() {
        final String result = getValidationMessage();
        if (result != null) {
          return new ValidationResult(result);
        }
        return ValidationResult.OK;
      }
    }, myWPPathField.getTextField());
    myFacetErrorPanel.getValidatorsManager().validate();
  }

  @Nullable
  @NlsContexts.DialogMessage
  public String getValidationMessage() {
    if (!myEnabled) {
      return null;
    }
    final String result = WPUtil.validateWPFolder(myWPPathField.getText());
    if (result != null) {
      return result;
    }
    return null;
  }


  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    myEnabled = enabled;

    if (myFacetErrorPanel != null) {
      myFacetErrorPanel.getValidatorsManager().validate();
    }
  }

  public JComponent createMainPanel() {
    return myMainPanel;
  }

  public boolean isModified(WPDataService service) {
    if (!Comparing.strEqual(myWPPathField.getText(), service.getWPPath())) return true;

    return false;
  }

  public void apply(WPDataService.State state) {
    state.setWPPathAndUpdateLastUsed(myWPPathField.getText());
  }

  public void reset(WPDataService service) {
    myWPPathField.setText(service.getWPPath());
  }

  public void setPath(@NlsSafe String path) {
    myWPPathField.setText(path);
  }


  public void addComponentChangesListener(final Runnable listener) {
    myWPPathField.getTextField().getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        listener.run();
      }
    });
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
    myMainPanel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myWPPathField = new TextFieldWithBrowseButton();
    myMainPanel.add(myWPPathField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                       GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                       GridConstraints.SIZEPOLICY_FIXED, null, null,
                                                       null));
    final Spacer spacer1 = new Spacer();
    myMainPanel.add(spacer1, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                                                 GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                 GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final JBLabel jBLabel1 = new JBLabel();
    jBLabel1.setEnabled(true);
    this.loadLabelText(jBLabel1, DynamicBundle.getBundle("messages/WordPressBundle", WPSettingsPanel.class).getString("wp.settings.installation.path"));
    myMainPanel.add(jBLabel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE,
                                                  GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myErrorPanel = new JPanel();
    myErrorPanel.setLayout(new BorderLayout(0, 0));
    myMainPanel.add(myErrorPanel, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                      GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                      GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null,
                                                      null, null, 1));
    jBLabel1.setLabelFor(myWPPathField);
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }

  private void loadLabelText(JLabel component, String text) {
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
}
