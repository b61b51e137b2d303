/*
 * Builds a Swing form for the Joomla root directory, the configuration file path and the extension
 * type, and copies those values to and from JoomlaDataService. The constructor first builds a
 * five-row grid layout, then sets up the combo box model, its renderer and the file choosers. It
 * can also attach a FacetErrorPanel whose validator reports getValidationMessage. setEnabled
 * updates a flag that turns validation off, then revalidates. addComponentChangesListener fills in
 * the config path from the root's configuration.php and notifies a caller-supplied callback on
 * every edit.
 */
package com.jetbrains.php.joomla.settings;

import com.intellij.DynamicBundle;
import com.intellij.facet.impl.ui.FacetErrorPanel;
import com.intellij.facet.ui.FacetEditorValidator;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.EnumComboBoxModel;
import com.intellij.ui.SimpleListCellRenderer;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.php.joomla.JoomlaBundle;
import com.jetbrains.php.joomla.JoomlaExtensionType;
import com.jetbrains.php.joomla.JoomlaUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The panel itself uses BorderLayout and holds only myMainPanel, so createMainPanel and
 * $$$getRootComponent$$$ return the grid content without this wrapper.
 */
public class JoomlaSettingsPanel extends JPanel {
  private JPanel myMainPanel;
  private TextFieldWithBrowseButton myJoomlaPathField;
  private JPanel myErrorPanel;
  private ComboBox<JoomlaExtensionType> myVersionComboBox;
  private JBLabel myVersionLabel;
  private TextFieldWithBrowseButton myJoomlaConfigPathField;
  /**
   * Stays null unless the constructor was asked for internal validation, which is why setEnabled
   * checks it before revalidating.
   */
  private FacetErrorPanel myFacetErrorPanel;
  /**
   * When false, getValidationMessage returns null, so a disabled form never shows an error.
   */
  private boolean myEnabled;
  private final @Nullable Project myProject;

  public JoomlaSettingsPanel(@Nullable Project project, boolean myInternalErrorValidation, boolean myDisplayVersionComboBox) {
    super(new BorderLayout());
    myProject = project;
    // Must run first: it creates and assigns every component field that the following lines
    // dereference.
    $$$setupUI$$$();
    add(myMainPanel);
    EnumComboBoxModel<JoomlaExtensionType> model = new EnumComboBoxModel<>(JoomlaExtensionType.class);
    // Hiding leaves the model in place, so apply and isModified still read and write the selected
    // type.
    if (!myDisplayVersionComboBox) {
      myVersionComboBox.setVisible(false);
      myVersionLabel.setVisible(false);
    }
    myVersionComboBox.setModel(model);
    // Shows each enum constant through getText(); the empty string is what the renderer shows for
    // a null value.
    myVersionComboBox.setRenderer(SimpleListCellRenderer.create("", value -> value.getText()));
    FileChooserDescriptor folderDescriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor();
    myJoomlaPathField.addBrowseFolderListener(JoomlaBundle.message("joomla.settings.select.joomla.directory"),
                                              JoomlaBundle.message("joomla.settings.select.joomla.root.directory"),
                                              project, folderDescriptor, TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT);
    FileChooserDescriptor fileChooserDescriptor = FileChooserDescriptorFactory.createSingleFileDescriptor();
    myJoomlaConfigPathField.addBrowseFolderListener(JoomlaBundle.message("joomla.settings.select.joomla.config"),
                                                    JoomlaBundle.message("joomla.settings.select.joomla.config.description"),
                                                    project, fileChooserDescriptor, TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT);
    // Records the component's current enabled state so validation starts in step with it;
    // setEnabled keeps the flag in sync afterwards.
    myEnabled = isEnabled();
    if (myInternalErrorValidation) initErrorValidation();
  }

  private void initErrorValidation() {
    myFacetErrorPanel = new FacetErrorPanel();
    myErrorPanel.add(myFacetErrorPanel.getComponent(), BorderLayout.CENTER);
    // The validator is tied to both text fields and the combo box, so editing any of them reruns
    // check().
    myFacetErrorPanel.getValidatorsManager().registerValidator(new FacetEditorValidator() {
      @NotNull
      @Override
      public ValidationResult check() {
        String result = getValidationMessage();
        return result != null ? new ValidationResult(result) : ValidationResult.OK;
      }
    }, myJoomlaPathField.getTextField(), myJoomlaConfigPathField.getTextField(), myVersionComboBox);
    // Runs once now so that an invalid initial path shows its error straight away, before any
    // edit.
    myFacetErrorPanel.getValidatorsManager().validate();
  }

  @Nullable
  @NlsContexts.DialogMessage
  public String getValidationMessage() {
    // Checks run in order and the first non-null message wins: the config file is checked only
    // once the root folder passes.
    if (!myEnabled) return null;
    String result = JoomlaUtil.validateJoomlaFolder(myJoomlaPathField.getText());
    if (result != null) {
      return result;
    }
    result = JoomlaUtil.validateJoomlaConfigFile(myProject, myJoomlaConfigPathField.getText());
    if (result != null) {
      return result;
    }

    return null;
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    myEnabled = enabled;
    if (myFacetErrorPanel != null) {
      // Revalidating here lets disabling clear an error that is showing, and lets enabling bring
      // it back.
      myFacetErrorPanel.getValidatorsManager().validate();
    }
  }

  @Nullable
  public JComponent createMainPanel() {
    return myMainPanel;
  }

  public boolean isModified(JoomlaDataService service) {
    if (!Comparing.strEqual(myJoomlaPathField.getText(), service.getJoomlaPath())) return true;
    if (!Comparing.strEqual(myJoomlaConfigPathField.getText(), service.getJoomlaConfigPath())) return true;
    JoomlaExtensionType oldExtensionType = service.getJoomlaExtensionType();
    JoomlaExtensionType currentExtensionType = (JoomlaExtensionType)myVersionComboBox.getSelectedItem();
    // Enum constants compare by reference, so after this both-null shortcut a plain != covers
    // every remaining case.
    if (oldExtensionType == null && currentExtensionType == null) return false;
    if (oldExtensionType != currentExtensionType) return true;

    return false;
  }

  /**
   * Stores the raw field text, including empty strings, with no trimming or validation.
   */
  public void apply(JoomlaDataService.State state) {
    state.setJoomlaPath(myJoomlaPathField.getText());
    state.setJoomlaConfigPath(myJoomlaConfigPathField.getText());
    state.setJoomlaExtensionType((JoomlaExtensionType)myVersionComboBox.getSelectedItem());
  }

  public void reset(JoomlaDataService service) {
    myJoomlaPathField.setText(service.getJoomlaPath());
    myJoomlaConfigPathField.setText(service.getJoomlaConfigPath());
    myVersionComboBox.setSelectedItem(service.getJoomlaExtensionType());
  }

  public void setPath(@NlsSafe String path) {
    myJoomlaPathField.setText(path);
  }

  public void setJoomlaConfigPathField(@NlsSafe String path) {
    myJoomlaConfigPathField.setText(path);
  }

  /**
   * joomlaConfigPath is treated as a value the user has not customised, so auto-filling may still
   * replace it.
   */
  public void addComponentChangesListener(Runnable listener, String joomlaConfigPath) {
    myJoomlaPathField.getTextField().getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        String myJoomlaConfigPathFieldText = myJoomlaConfigPathField.getText();
        // Auto-fills only when the config field is empty or still equals joomlaConfigPath. For
        // example, typing /srv/site as the root fills the field with /srv/site/configuration.php
        // if that file exists.
        if (myJoomlaConfigPathFieldText.isEmpty() || myJoomlaConfigPathFieldText.equals(joomlaConfigPath)) {
          VirtualFile file = LocalFileSystem.getInstance().findFileByPath(myJoomlaPathField.getText());
          if (file != null) {
            VirtualFile relativePath = file.findFileByRelativePath("configuration.php");
            if (relativePath != null) {
              // Setting this text also fires the config field's own listener, so the callback runs
              // once from there and once more below.
              myJoomlaConfigPathField.getTextField().setText(relativePath.getPath());
            }
          }
        }
        // Runs on every root-path change, whether or not the config path was filled in.
        listener.run();
      }
    });

    myJoomlaConfigPathField.getTextField().getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        listener.run();
      }
    });
  }

  private void $$$setupUI$$$() {
    JPanel mainPanel = new JPanel();
    myMainPanel = mainPanel;
    // Rows: 0 holds the root path, 1 the config path, 2 the extension type, 3 the error panel
    // spanning both columns, and 4 a vertical spacer that pushes the rows to the top.
    mainPanel.setLayout(new GridLayoutManager(5, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    TextFieldWithBrowseButton joomlaPathField = new TextFieldWithBrowseButton();
    myJoomlaPathField = joomlaPathField;
    mainPanel.add(joomlaPathField, new GridConstraints(0, 1, 1, 1, 0, 1, 6, 0, null, null, null));
    mainPanel.add(new Spacer(), new GridConstraints(4, 1, 1, 1, 0, 2, 1, 6, null, null, null));
    JLabel pathLabel = new JLabel();
    $$$loadLabelText$$$(pathLabel,
                        DynamicBundle.getBundle("messages/JoomlaBundle", JoomlaSettingsPanel.class)
                          .getString("label.joomla.installation.path"));
    mainPanel.add(pathLabel, new GridConstraints(0, 0, 1, 1, 0, 0, 0, 0, null, null, null));
    JPanel errorPanel = new JPanel();
    myErrorPanel = errorPanel;
    errorPanel.setLayout(new BorderLayout(0, 0));
    // This is the panel that initErrorValidation fills; it stays empty when internal validation is
    // off.
    mainPanel.add(errorPanel, new GridConstraints(3, 0, 1, 2, 0, 3, 3, 3, null, null, null));
    ComboBox<JoomlaExtensionType> versionComboBox = new ComboBox<>();
    myVersionComboBox = versionComboBox;
    // The 50-pixel minimum width keeps the combo box from collapsing when its column is narrow.
    mainPanel.add(versionComboBox, new GridConstraints(2, 1, 1, 1, 8, 0, 2, 0, new Dimension(50, -1), null, null));
    JBLabel versionLabel = new JBLabel();
    myVersionLabel = versionLabel;
    $$$loadLabelText$$$(versionLabel,
                        DynamicBundle.getBundle("messages/JoomlaBundle", JoomlaSettingsPanel.class)
                          .getString("label.project.type"));
    mainPanel.add(versionLabel, new GridConstraints(2, 0, 1, 1, 0, 0, 0, 0, null, null, null));
    JLabel configLabel = new JBLabel();
    $$$loadLabelText$$$(configLabel,
                        DynamicBundle.getBundle("messages/JoomlaBundle", JoomlaSettingsPanel.class)
                          .getString("label.path.to.jconfig"));
    mainPanel.add(configLabel, new GridConstraints(1, 0, 1, 1, 0, 0, 0, 0, null, null, null));
    TextFieldWithBrowseButton joomlaConfigPathField = new TextFieldWithBrowseButton();
    myJoomlaConfigPathField = joomlaConfigPathField;
    mainPanel.add(joomlaConfigPathField, new GridConstraints(1, 1, 1, 1, 0, 1, 6, 0, null, null, null));
    // Linking each label to its component makes the label's mnemonic move focus to that field.
    pathLabel.setLabelFor(joomlaPathField);
    versionLabel.setLabelFor(versionComboBox);
    configLabel.setLabelFor(joomlaConfigPathField);
  }

  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }

  // Strips '&' markers from the text; the first marked character becomes the mnemonic, "&&" yields a literal '&'.
  private void $$$loadLabelText$$$(JLabel label, String text) {
    StringBuffer buffer = new StringBuffer();
    boolean hasMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        // A trailing '&' has no character after it, so it is dropped rather than appended.
        if (i == text.length()) {
          break;
        }
        // Only the first single '&' sets the mnemonic. For example, "&Path" gives the text "Path"
        // with mnemonic 'P' at index 0, and "A&&B" gives "A&B" with no mnemonic.
        if (!hasMnemonic && text.charAt(i) != '&') {
          hasMnemonic = true;
          mnemonic = text.charAt(i);
          // The index points into the stripped output text, not the source, so it stays correct
          // after any earlier markers have been removed.
          mnemonicIndex = buffer.length();
        }
      }
      buffer.append(text.charAt(i));
    }
    label.setText(buffer.toString());
    if (hasMnemonic) {
      label.setDisplayedMnemonic(mnemonic);
      label.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
