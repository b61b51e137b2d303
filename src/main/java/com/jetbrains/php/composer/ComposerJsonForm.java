/*
 * Settings form for a project's Composer configuration: the path to composer.json plus several
 * option checkboxes. The caller moves data between the form and a ComposerDataService: reset loads
 * the stored values into the widgets, isModified compares them, apply writes them back, and
 * validate checks the path. Edits to the path field re-run configPathUpdated, which enables the
 * options and the open link only for a usable path. When the form is built with isVisible false,
 * the panel is hidden, no listeners are attached and every one of those calls returns at once.
 */
package com.jetbrains.php.composer;

import com.intellij.DynamicBundle;
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.components.ActionLink;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.PhpBundle;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerJsonForm {
  private JPanel myConfigPanel;
  private TextFieldWithBrowseButton myConfigPathTextField;
  private JBCheckBox myAddPackagesAsLibrariesCheckBox;
  private JBCheckBox mySyncComposerConfigCheckBox;
  private JBLabel myUserSettingsStateLabel;
  private ActionLink myOpenJsonLink;
  private JBCheckBox myLoadUpdateAvailabilityCheckBox;
  private JPanel myConfigPathPanel;
  private JBCheckBox myShowQuickActionCheckBox;
  private JBCheckBox myNotifyAboutMissingVendor;
  /**
   * When false, the constructor stops right after building the components, so myProject stays
   * null; every data method checks this flag first and so never reaches code that uses myProject.
   */
  private final boolean isVisible;

  /**
   * Set only in the visible case, including for the default project, where the path row is hidden
   * instead.
   */
  private Project myProject;

  public ComposerJsonForm(@NotNull Project project, boolean isVisible) {
    this.isVisible = isVisible;
    // Must run before anything else here, because it creates every component the rest of the
    // constructor touches, including the open link built in createUIComponents.
    setupUI();
    if (!isVisible) {
      myConfigPanel.setVisible(false);
      return;
    }
    // The default project has no composer.json of its own, so the path row is hidden;
    // configPathUpdated and validateComposerJsonPath both treat the default project as valid
    // without a path.
    if (project.isDefault()) {
      myConfigPathPanel.setVisible(false);
    }

    myProject = project;

    myUserSettingsStateLabel.setFont(UIUtil.getLabelFont(UIUtil.FontSize.MINI));

    FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor();
    myConfigPathTextField.addActionListener(new ComponentWithBrowseButton.BrowseFolderActionListener<JTextField>(
      PhpBundle.message("framework.composer.path.dialog.path.to.composer.json"),
      PhpBundle.message("framework.composer.path.dialog.specify.composer.json"),
      myConfigPathTextField, null, descriptor,
      TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT) {
      // With an empty field the chooser opens on a composer.json found through ComposerUtils; when
      // the field has text, or nothing is found, the base listener picks the starting file.
      @Override
      protected @Nullable VirtualFile getInitialFile() {
        String text = myConfigPathTextField.getText();
        if (StringUtil.isEmpty(text)) {
          VirtualFile file = ComposerUtils.findFileInProject(myConfigPanel, "composer.json");
          if (file != null) {
            return file;
          }
        }
        return super.getInitialFile();
      }
    });

    // Each edit to the path text recomputes which controls are enabled, so they follow the field
    // as the user types or browses.
    myConfigPathTextField.getTextField().getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        configPathUpdated();
      }
    });
  }

  /**
   * The option checkboxes and the state label are enabled when the path is not blank, or always in
   * the default project. The open link needs the stricter full validation: an existing file named
   * composer.json enables it, while a directory or a missing file disables it.
   */
  private void configPathUpdated() {
    boolean isEnabled = !StringUtil.isEmptyOrSpaces(myConfigPathTextField.getText()) || myProject.isDefault();
    myAddPackagesAsLibrariesCheckBox.setEnabled(isEnabled);
    mySyncComposerConfigCheckBox.setEnabled(isEnabled);
    myUserSettingsStateLabel.setEnabled(isEnabled);
    myLoadUpdateAvailabilityCheckBox.setEnabled(isEnabled);
    myShowQuickActionCheckBox.setEnabled(isEnabled);
    myOpenJsonLink.setEnabled(validateComposerJsonPath(myConfigPathTextField.getText(), myConfigPathTextField.getChildComponent(), myProject) == null);
  }

  /**
   * Returns true at the first field that differs from the service, checking the path first and
   * then each checkbox.
   */
  boolean isModified(@NotNull ComposerDataService dataService) {
    if (!isVisible) return false;
    // Both sides are nullized, so an empty field and a null stored path count as equal and do not
    // mark the form as modified.
    String oldComposerJsonPath = StringUtil.nullize(dataService.getConfigPath());
    String newComposerJsonPath = StringUtil.nullize(myConfigPathTextField.getText());
    if (oldComposerJsonPath == null ? newComposerJsonPath != null : !oldComposerJsonPath.equals(newComposerJsonPath)) {
      return true;
    }
    // Only SYNCHRONIZE maps to a checked box, so NOT_INITIALIZED and DONT_SYNCHRONIZE both compare
    // as unchecked.
    boolean syncComposerConfig = dataService.getSynchronizationState() == ComposerDataService.SynchronizationState.SYNCHRONIZE;
    if (mySyncComposerConfigCheckBox.isSelected() != syncComposerConfig) {
      return true;
    }
    if (myAddPackagesAsLibrariesCheckBox.isSelected() != dataService.isUpdateLibrary()) {
      return true;
    }
    if (myLoadUpdateAvailabilityCheckBox.isSelected() != dataService.isLoadUpdateAvailability()) {
      return true;
    }
    if (myShowQuickActionCheckBox.isSelected() != dataService.isShowQuickActionsPanel()) {
      return true;
    }
    if (myNotifyAboutMissingVendor.isSelected() != dataService.isNotifyAboutMissingVendor()) {
      return true;
    }
    return false;
  }

  /**
   * Writes every widget back to the service; an empty path is stored as null, and the path and the
   * library flag are set in a single call.
   */
  void apply(@NotNull ComposerDataService dataService) {
    if (!isVisible) return;

    dataService.setConfigPathAndLibraryUpdateStatus(StringUtil.nullize(myConfigPathTextField.getText()),
                                                    myAddPackagesAsLibrariesCheckBox.isSelected());
    // The checkbox has two states, so apply always stores SYNCHRONIZE or DONT_SYNCHRONIZE and
    // never stores NOT_INITIALIZED.
    if (!mySyncComposerConfigCheckBox.isSelected()) {
      dataService.setSynchronizationState(ComposerDataService.SynchronizationState.DONT_SYNCHRONIZE);
    }
    else {
      dataService.setSynchronizationState(ComposerDataService.SynchronizationState.SYNCHRONIZE);
    }
    dataService.setLoadUpdateAvailability(myLoadUpdateAvailabilityCheckBox.isSelected());
    dataService.setShowQuickActionsPanel(myShowQuickActionCheckBox.isSelected());
    dataService.setNotifyAboutMissingVendor(myNotifyAboutMissingVendor.isSelected());
    // Restarts code analysis in the project so that highlighting is recomputed under the new
    // Composer settings.
    DaemonCodeAnalyzer.getInstance(myProject).restart();
  }

  /**
   * Loads the stored values into the widgets; the sync state of the service may be changed along
   * the way, as described below.
   */
  void reset(@NotNull ComposerDataService dataService) {
    if (!isVisible) return;

    @NlsSafe String configPath = StringUtil.nullize(dataService.getConfigPath());
    myConfigPathTextField.setText(configPath);
    // Called directly so the enable state matches the loaded path even before the user edits
    // anything.
    configPathUpdated();

    myAddPackagesAsLibrariesCheckBox.setSelected(dataService.isUpdateLibrary());
    // A service that has never chosen a sync state is switched to SYNCHRONIZE when the sync client
    // reports default settings for this path. This writes to the service during reset, before
    // apply is called.
    if (dataService.getSynchronizationState() == ComposerDataService.SynchronizationState.NOT_INITIALIZED &&
        ComposerSettingSyncConfigClient.isDefaultAllSettings(myProject, dataService.getConfigPath())) {
      dataService.setSynchronizationState(ComposerDataService.SynchronizationState.SYNCHRONIZE);
    }
    mySyncComposerConfigCheckBox.setSelected(dataService.getSynchronizationState() == ComposerDataService.SynchronizationState.SYNCHRONIZE);
    // Settings count as supported when they are defaults or a sync state was already chosen. For
    // example, NOT_INITIALIZED with non-default settings gives false, so the label shows the
    // overwritten text with a warning icon.
    boolean supported = ComposerSettingSyncConfigClient.isDefaultAllSettings(myProject, dataService.getConfigPath()) ||
                        dataService.getSynchronizationState() != ComposerDataService.SynchronizationState.NOT_INITIALIZED;
    myUserSettingsStateLabel.setText(supported ? getSupported() : getOverwritten());
    if (!supported) {
      myUserSettingsStateLabel.setIcon(UIUtil.getBalloonWarningIcon());
    }

    myLoadUpdateAvailabilityCheckBox.setSelected(dataService.isLoadUpdateAvailability());
    myShowQuickActionCheckBox.setSelected(dataService.isShowQuickActionsPanel());
    myNotifyAboutMissingVendor.setSelected(dataService.isNotifyAboutMissingVendor());
  }

  /**
   * The caller's listener is added only to the path field's document, so only path edits reach it,
   * not checkbox toggles.
   */
  void setChangeListener(@NotNull DocumentAdapter documentAdapter) {
    if (!isVisible) return;

    myConfigPathTextField.getTextField().getDocument().addDocumentListener(documentAdapter);
  }

  /**
   * Returns null when the form is hidden; otherwise it gives the same result as the open link's
   * enable check.
   */
  @Nullable ValidationInfo validate() {
    if (!isVisible) return null;

    return validateComposerJsonPath(myConfigPathTextField.getText(), myConfigPathTextField.getChildComponent(), myProject);
  }

  /**
   * Runs at the start of setupUI, so the link exists before it is placed in the path panel. The
   * handler checks isEnabled again and uses refreshAndFindFileByPath, so a file created outside
   * the IDE can still be found; a missing file shows a warning dialog instead of opening an
   * editor.
   */
  private void createUIComponents() {
    myOpenJsonLink = new ActionLink(PhpBundle.message("action.detect.composer.json.open"), e -> {
      if (myOpenJsonLink.isEnabled()) {
        String path = myConfigPathTextField.getText();
        VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(path);
        if (file == null) {
          String title = PhpBundle.message("action.detect.composer.json.not.found.title");
          String text = PhpBundle.message("action.detect.composer.json.not.found", path);
          Messages.showMessageDialog(myProject, text, title, Messages.getWarningIcon());
          return;
        }

        FileEditorManager manager = FileEditorManager.getInstance(myProject);
        if (manager != null) {
          manager.openFile(file, true);
        }
      }
    });
    myOpenJsonLink.setRolloverEnabled(false);
  }

  /**
   * Checks run in order and the first failure wins: blank path, not existing, a directory, then a
   * name other than exactly composer.json. For example, an existing composer.lock fails only the
   * last check. The default project returns null before any check. Relative paths are resolved by
   * java.io.File against the working directory.
   */
  public @Nullable static ValidationInfo validateComposerJsonPath(@NotNull String path, @Nullable JComponent component, Project project) {
    if (project.isDefault()) {
      return null;
    }

    if (StringUtil.isEmptyOrSpaces(path)) {
      return new ValidationInfo(PhpBundle.message("framework.composer.path.form.empty.path.to.composer.json"), component);
    }
    File composerJsonFile = new File(path);
    if (!composerJsonFile.exists()) {
      return new ValidationInfo(PhpBundle.message("framework.composer.file.0.is.not.found", path), component);
    }
    if (composerJsonFile.isDirectory()) {
      return new ValidationInfo(PhpBundle.message("framework.composer.path.validation.0.is.a.directory", path), component);
    }
    if (!"composer.json".equals(composerJsonFile.getName())) {
      return new ValidationInfo(PhpBundle.message("framework.composer.selected.file.is.not.composer.json"), component);
    }

    return null;
  }

  @Nls
  private static String getOverwritten() {
    return PhpBundle.message("action.detect.user.settings.state.overwritten");
  }

  @Nls
  private static String getSupported() {
    return PhpBundle.message("action.detect.user.settings.state.supported");
  }

  /**
   * Builds the form's component tree (GUI designer generated layout).
   */
  private void setupUI() {
    createUIComponents();
    myConfigPanel = new JPanel();
    // Eight rows in three columns: row 0 holds the path panel, rows 1 to 6 hold the checkboxes and
    // the state label, and the growing spacer in row 7 pushes them to the top.
    myConfigPanel.setLayout(new GridLayoutManager(8, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final Spacer spacer1 = new Spacer();
    myConfigPanel.add(spacer1, new GridConstraints(7, 0, 1, 3, GridConstraints.ALIGN_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    mySyncComposerConfigCheckBox = new JBCheckBox();
    mySyncComposerConfigCheckBox.setContentAreaFilled(true);
    // Bundle texts may contain & mnemonic markers, which loadButtonText and loadLabelText strip
    // out.
    this.loadButtonText(mySyncComposerConfigCheckBox, DynamicBundle.getBundle("messages/PhpBundle", ComposerJsonForm.class).getString("composer.checkbox.synchronize.ide.settings.with.composer.json"));
    myConfigPanel.add(mySyncComposerConfigCheckBox, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
    myUserSettingsStateLabel = new JBLabel();
    this.loadLabelText(myUserSettingsStateLabel, DynamicBundle.getBundle("messages/PhpBundle", ComposerJsonForm.class).getString("composer.label.the.settings.php.language.level.directories.may.be.updated"));
    myUserSettingsStateLabel.setVisible(true);
    myConfigPanel.add(myUserSettingsStateLabel, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2));
    myAddPackagesAsLibrariesCheckBox = new JBCheckBox();
    this.loadButtonText(myAddPackagesAsLibrariesCheckBox, DynamicBundle.getBundle("messages/PhpBundle", ComposerJsonForm.class).getString("checkbox.add.packages.as.libraries"));
    myConfigPanel.add(myAddPackagesAsLibrariesCheckBox, new GridConstraints(1, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
    myConfigPathPanel = new JPanel();
    // A 7-pixel horizontal gap; the label goes west, the path field in the centre and the open
    // link east.
    myConfigPathPanel.setLayout(new BorderLayout(7, 0));
    myConfigPanel.add(myConfigPathPanel, new GridConstraints(0, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    final JLabel label1 = new JLabel();
    this.loadLabelText(label1, DynamicBundle.getBundle("messages/PhpBundle", ComposerJsonForm.class).getString("composer.label.path.to.composer.json"));
    myConfigPathPanel.add(label1, BorderLayout.WEST);
    myConfigPathTextField = new TextFieldWithBrowseButton();
    myConfigPathPanel.add(myConfigPathTextField, BorderLayout.CENTER);
    myConfigPathPanel.add(myOpenJsonLink, BorderLayout.EAST);
    myLoadUpdateAvailabilityCheckBox = new JBCheckBox();
    this.loadButtonText(myLoadUpdateAvailabilityCheckBox, DynamicBundle.getBundle("messages/PhpBundle", ComposerJsonForm.class).getString("framework.composer.load.update.availability"));
    myConfigPanel.add(myLoadUpdateAvailabilityCheckBox, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
    myShowQuickActionCheckBox = new JBCheckBox();
    this.loadButtonText(myShowQuickActionCheckBox, DynamicBundle.getBundle("messages/PhpBundle", ComposerJsonForm.class).getString("frameworl.composer.show.quick.actions"));
    myConfigPanel.add(myShowQuickActionCheckBox, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
    myNotifyAboutMissingVendor = new JBCheckBox();
    this.loadButtonText(myNotifyAboutMissingVendor, DynamicBundle.getBundle("messages/PhpBundle", ComposerJsonForm.class).getString("framework.composer.notify.about.missing.vendor"));
    myConfigPanel.add(myNotifyAboutMissingVendor, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
    // Links the label to the path field, so the label's mnemonic moves focus to the field.
    label1.setLabelFor(myConfigPathTextField);
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myConfigPanel;
  }

  /**
   * @noinspection ALL
   */
  private void loadLabelText(JLabel component, String text) {
    // A single & marks the next character as the mnemonic; only the first one counts. A doubled &&
    // gives a literal &, and a trailing & is dropped. For example, "&Path" becomes text "Path"
    // with mnemonic 'P' at index 0, and "A&&B" becomes "A&B" with no mnemonic.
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
  private void loadButtonText(AbstractButton component, String text) {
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
}
