package com.jetbrains.php.drupal.settings;

import com.intellij.facet.impl.ui.FacetErrorPanel;
import com.intellij.facet.ui.FacetEditorValidator;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.DocumentAdapter;
import com.jetbrains.php.drupal.DrupalBundle;
import com.jetbrains.php.drupal.DrupalUtil;
import com.jetbrains.php.drupal.DrupalVersion;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Drupal installation folder, its major version and whether the installation is added to the
 * include paths; with internal validation, a wrong folder is reported under the fields.
 */
public class DrupalSettingsPanel extends JPanel {
  private final JPanel myMainPanel;
  private final TextFieldWithBrowseButton myDrupalPathField = new TextFieldWithBrowseButton();
  private final JComboBox<DrupalVersion> myVersionComboBox = new JComboBox<>(new DefaultComboBoxModel<>(DrupalVersion.values()));
  private final JCheckBox myUpdateIncludePathCheckBox = new JCheckBox("Set up PHP | Include paths", true);
  private final JPanel myErrorPanel = new JPanel(new BorderLayout());
  private FacetErrorPanel myFacetErrorPanel;

  /**
   * A null project still gets a working folder chooser. Without internal validation no validator
   * is registered, and the error area stays empty.
   */
  public DrupalSettingsPanel(@Nullable Project project, boolean internalValidation) {
    super(new BorderLayout());
    myMainPanel = new JPanel(new GridBagLayout());
    // One constraints object is reused for every cell, so each field set for one row carries into
    // later rows unless it is reset.
    final GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.anchor = GridBagConstraints.WEST;
    c.gridy = 0;
    myMainPanel.add(new JLabel("Drupal installation path:"), c);
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    myMainPanel.add(myDrupalPathField, c);
    c.gridy = 1;
    // Row 1 must not stretch, so the stretch from the path row is undone here.
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    myMainPanel.add(new JLabel("Version:"), c);
    myMainPanel.add(myVersionComboBox, c);
    c.gridy = 2;
    // The two-column span also applies to the error row below.
    c.gridwidth = 2;
    myMainPanel.add(myUpdateIncludePathCheckBox, c);
    c.gridy = 3;
    c.fill = GridBagConstraints.BOTH;
    // The error area spans both columns and fills its cell, so long messages can wrap across the
    // panel.
    myMainPanel.add(myErrorPanel, c);
    add(myMainPanel, BorderLayout.CENTER);

    myDrupalPathField.addBrowseFolderListener(DrupalBundle.message("drupal.title"), null, project,
                                              FileChooserDescriptorFactory.createSingleFolderDescriptor());
    if (internalValidation) {
      initErrorValidation();
    }
  }

  private void initErrorValidation() {
    myFacetErrorPanel = new FacetErrorPanel();
    myErrorPanel.add(myFacetErrorPanel.getComponent(), BorderLayout.CENTER);
    // The validator also runs when the path text or the chosen version changes.
    myFacetErrorPanel.getValidatorsManager().registerValidator(new FacetEditorValidator() {
      @NotNull
      @Override
      public ValidationResult check() {
        final String result = getValidationMessage();
        return result != null ? new ValidationResult(result) : ValidationResult.OK;
      }
    }, myDrupalPathField.getTextField(), myVersionComboBox);
    addComponentChangesListener(() -> myFacetErrorPanel.getValidatorsManager().validate());
    // The first check runs right away, so a wrong folder is flagged before any edit.
    myFacetErrorPanel.getValidatorsManager().validate();
  }

  /**
   * Null while the panel is disabled or the folder holds an installation of the chosen version.
   */
  @Nullable
  @NlsContexts.DialogMessage
  public String getValidationMessage() {
    // A disabled panel never reports an error, whatever its fields hold.
    if (!isEnabled()) {
      return null;
    }
    return DrupalUtil.validateDrupalFolder(myDrupalPathField.getText(), getSelectedVersion());
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // Re-checking here makes the error appear or disappear with the enabled state. The error panel
    // is null without internal validation.
    if (myFacetErrorPanel != null) {
      myFacetErrorPanel.getValidatorsManager().validate();
    }
  }

  @Nullable
  private DrupalVersion getSelectedVersion() {
    // Null when the combo has no selection.
    return (DrupalVersion)myVersionComboBox.getSelectedItem();
  }

  public boolean isModified(@NotNull DrupalDataService service) {
    // A stored null path counts as empty, so null against an empty field is not a modification.
    return !StringUtil.equals(StringUtil.notNullize(service.getDrupalPath()), myDrupalPathField.getText()) ||
           service.getVersion() != getSelectedVersion() ||
           service.isUpdateIncludePath() != myUpdateIncludePathCheckBox.isSelected();
  }

  public void apply(@NotNull DrupalDataService.State state) {
    // The path and the version are stored by one call.
    state.setDrupalPathVersionAndUpdateLastUsed(myDrupalPathField.getText(), getSelectedVersion());
    state.setUpdateIncludePath(myUpdateIncludePathCheckBox.isSelected());
  }

  public void reset(@NotNull DrupalDataService service) {
    myDrupalPathField.setText(service.getDrupalPath());
    setDrupalVersion(service.getVersion());
    myUpdateIncludePathCheckBox.setSelected(service.isUpdateIncludePath());
  }

  public void setDrupalDir(@Nullable @NlsSafe String drupalDir) {
    myDrupalPathField.setText(StringUtil.notNullize(drupalDir));
  }

  /**
   * An unknown version leaves the choice as it is.
   */
  public void setDrupalVersion(@Nullable DrupalVersion drupalVersion) {
    if (drupalVersion != null) {
      myVersionComboBox.setSelectedItem(drupalVersion);
    }
  }

  /**
   * The listener runs on every edit of the path text, one change at a time, and on every combo
   * action. It cannot be removed.
   */
  public void addComponentChangesListener(@NotNull Runnable listener) {
    myDrupalPathField.getTextField().getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        listener.run();
      }
    });
    myVersionComboBox.addActionListener(e -> listener.run());
  }

  public JComponent $$$getRootComponent$$$() {
    return this;
  }
}
