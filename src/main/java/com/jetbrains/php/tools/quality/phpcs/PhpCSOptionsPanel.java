/*
 * Builds the settings panel for the PHP_CodeSniffer validation inspection and binds each control
 * to a public field of that inspection, so listeners write every user change straight back into
 * it. The constructor builds the layout through $$$setupUI$$$, which first calls
 * createUIComponents for the widgets it does not create itself, then loads the current values and
 * attaches the listeners. init is a separate call that fills the coding-standard combo. It
 * resolves the project from the focused data context, shows the configuration's cached standards,
 * then runs the tool through getInstalledStandards, appends "Custom" and stores the new list back
 * on the configuration. The custom-ruleset button opens its dialog only while "Custom" is the
 * selected standard.
 */
package com.jetbrains.php.tools.quality.phpcs;

import com.intellij.DynamicBundle;
import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.ide.DataManager;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.FixedSizeButton;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.profile.codeInspection.InspectionProfileManager;
import com.intellij.profile.codeInspection.ui.LevelChooserAction;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.components.JBTextField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ArrayUtilRt;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpTextFieldWithSdkBasedBrowse;
import com.jetbrains.php.lang.inspections.PhpInspectionsUtil;
import com.jetbrains.php.tools.quality.CustomRulesSetupDialog;
import com.jetbrains.php.tools.quality.QualityToolCommonConfigurable;
import com.jetbrains.php.tools.quality.QualityToolProcessCreator;
import com.jetbrains.php.tools.quality.QualityToolValidationException;
import com.jetbrains.php.tools.quality.QualityToolsOptionsPanel;
import com.jetbrains.php.ui.PhpUiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCSOptionsPanel extends QualityToolsOptionsPanel {
  private static final Logger LOG = Logger.getInstance(PhpCSOptionsPanel.class);
  /**
   * Root of the layout built in $$$setupUI$$$; getOptionsPanel and $$$getRootComponent$$$ both
   * return it.
   */
  private JPanel myOptionsPanel;
  private JCheckBox myShowWarningsBox;
  private JComboBox<String> myStandardCombo;
  private JButton mySetupCustomStandardButton;
  private JPanel myWarningsPanel;
  private JCheckBox myShowSniffNamesBox;
  private JCheckBox myUseInstalledPaths;
  private PhpTextFieldWithSdkBasedBrowse myInstalledPathsTextField;
  private JBTextField myExtensionsTextField;
  private JPanel myLinkPanel;
  /**
   * The panel keeps no copy of the settings: every listener below assigns directly to this
   * object's fields.
   */
  private final PhpCSValidationInspection myInspection;
  /**
   * Created in createUIComponents rather than in $$$setupUI$$$; its onChosen override stores the
   * picked severity on the inspection.
   */
  private LevelChooserAction myWarningLevelChooser;


  public PhpCSOptionsPanel(PhpCSValidationInspection inspection) {
    myInspection = inspection;
    // Must run first: every widget field used below is null until this builds it.
    $$$setupUI$$$();
    // The checkbox shows the inverse of IGNORE_WARNINGS, so a checked box stores false.
    myShowWarningsBox.setSelected(!myInspection.IGNORE_WARNINGS);
    myShowWarningsBox.addActionListener(
      e -> myInspection.IGNORE_WARNINGS = !myShowWarningsBox.isSelected());
    mySetupCustomStandardButton.addActionListener(
        e -> {
          if (checkCustomStandardEnabled()) {
            setupCustomRules();
          }
        }
    );

    myUseInstalledPaths.setSelected(myInspection.USE_INSTALLED_PATHS);
    // This checkbox gets two listeners: this one toggles the paths field and the next one stores
    // the flag.
    myUseInstalledPaths.addActionListener(
      e -> myInstalledPathsTextField.setEnabled(myUseInstalledPaths.isSelected()));
    myUseInstalledPaths
      .addActionListener(e -> myInspection.USE_INSTALLED_PATHS = myUseInstalledPaths.isSelected());
    myInstalledPathsTextField.setText(myInspection.INSTALLED_PATHS);
    // $$$setupUI$$$ creates the field disabled; this applies the stored flag instead.
    myInstalledPathsTextField.setEnabled(myInspection.USE_INSTALLED_PATHS);
    // The field needs a project to be initialised, so this waits for the focused data context and
    // falls back to the default project when that context has no project.
    DataManager.getInstance().getDataContextFromFocusAsync().onSuccess(
      (DataContext d) -> {
        Project project = CommonDataKeys.PROJECT.getData(d);
        if (project == null) {
          project = ProjectManager.getInstance().getDefaultProject();
        }
        myInstalledPathsTextField.init(project, getSdkAdditionalData(project),
                                       PhpBundle.message("quality.tool.phpcs.installed.paths"), false, true);
      }
    );
    // Listening on the document stores the paths on every edit, not only when focus leaves the
    // field.
    myInstalledPathsTextField.getTextField().getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        myInspection.INSTALLED_PATHS = myInstalledPathsTextField.getText();
      }
    });
    // Clears the "..." caption that $$$setupUI$$$ set on the button.
    mySetupCustomStandardButton.setText("");
    myShowSniffNamesBox.setSelected(myInspection.SHOW_SNIFF_NAMES);
    myShowSniffNamesBox.addActionListener(
      e -> myInspection.SHOW_SNIFF_NAMES = myShowSniffNamesBox.isSelected()
    );

    // Sets the chooser's initial display only; later changes come back through onChosen.
    myWarningLevelChooser.setChosen(myInspection.getWarningLevel().getSeverity());
    // A null EXTENSIONS makes transferOldSettings run before the value is shown, so the text field
    // is filled after it.
    if (myInspection.EXTENSIONS == null) myInspection.transferOldSettings();
    myExtensionsTextField.setText(myInspection.EXTENSIONS);
    myExtensionsTextField.getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        myInspection.EXTENSIONS = myExtensionsTextField.getText();
      }
    });

  }

  /**
   * Not called by the constructor; until it runs, the combo has no model contents and no listener
   * that stores the selection.
   */
  public void init() {

    DataManager.getInstance().getDataContextFromFocusAsync().onSuccess(
      (DataContext d) -> {
        Project project = getCurrentProject(d);
        try {
          // Throws QualityToolValidationException, handled at the end, and returns null when no
          // configuration is selected, which leads to the single-item fallback.
          PhpCSConfiguration config =
            PhpCSProjectConfiguration.getInstance(project).findSelectedConfiguration(project, false);
          if (config != null) {
            // The cached list is shown only if it contains the stored standard. For example, with
            // a cached list of PEAR, PSR2 and Custom and a stored value of PSR2, the combo shows
            // that list with PSR2 selected. Otherwise the combo is left unchanged.
            if (standardsMatch(myInspection.CODING_STANDARD, config.getStandards())) {   //to avoid irregular standards values
              myStandardCombo.setModel(new DefaultComboBoxModel<>(config.getStandards()));
              if (!myInspection.CODING_STANDARD.isEmpty()) {
                myStandardCombo.setSelectedItem(myInspection.CODING_STANDARD);
              }
            }
            // INSTALLED_PATHS is passed only while the checkbox flag is set; null makes the tool
            // run with just -i.
            String[] installedStandards =
              getInstalledStandards(project, config, getOptionsPanel(),
                                    myInspection.USE_INSTALLED_PATHS ? myInspection.INSTALLED_PATHS : null);

            //if an unexpected exception occurred on the previous step
            if (installedStandards.length == 0) {
              PhpUiUtil.showBalloon(PhpBundle.message("quality.tool.phpcs.can.not.retrieve.standards"),
                                    MessageType.ERROR,
                                    myStandardCombo);
              return;
            }

            // "Custom" goes after the sorted parsed names, so it is always last: PEAR and PSR12
            // become PEAR, PSR12, Custom.
            installedStandards = ArrayUtil.append(installedStandards, "Custom");

            // Caching the list on the configuration lets the next init show it at once through the
            // check above.
            config.setStandards(installedStandards);
            //keep the current selection if it is still among the installed standards
            final String selectedStandard = (String)myStandardCombo.getSelectedItem();
            myStandardCombo.setModel(new DefaultComboBoxModel<>(installedStandards));
            //the order of invoking of setSelectedItem is essential
            myStandardCombo.setSelectedItem(
              standardsMatch(selectedStandard, installedStandards)
              ? selectedStandard
              : installedStandards[0]
            );
            PhpUiUtil.showBalloon(PhpBundle.message("quality.tool.coding.stardards.has.been.updated"), MessageType.INFO, myStandardCombo);
          }
          else {
            // With no configuration, the combo holds only the stored standard, so the current
            // choice stays visible and selected.
            myStandardCombo.setModel(new DefaultComboBoxModel<>(new String[]{myInspection.CODING_STANDARD}));
          }
        }
        catch (QualityToolValidationException e) {
          PhpUiUtil.showBalloon(e.getMessage(), MessageType.ERROR, myStandardCombo);
          // Same single-item fallback as when no configuration is found, after the validation
          // message is shown.
          myStandardCombo.setModel(new DefaultComboBoxModel<>(new String[]{myInspection.CODING_STANDARD}));
        }
      });

    // Every selection change, including those made by the code above, is written to
    // CODING_STANDARD.
    myStandardCombo.addActionListener(e -> myInspection.CODING_STANDARD = (String)myStandardCombo.getSelectedItem());
  }

  /**
   * Called at the start of $$$setupUI$$$, so the widgets it creates exist before the layout adds
   * them.
   */
  private void createUIComponents() {
    mySetupCustomStandardButton = new FixedSizeButton();

    myWarningsPanel = new JPanel();
    myWarningsPanel.setLayout(new BorderLayout());
    myWarningLevelChooser = new LevelChooserAction(InspectionProfileManager.getInstance().getSeverityRegistrar()) {
      @Override
      protected void onChosen(@NotNull HighlightSeverity severity) {
        myInspection.setWarningLevel(HighlightDisplayLevel.find(severity));
      }
    };
    myWarningsPanel.add(myWarningLevelChooser.createCustomComponent(myWarningLevelChooser.getTemplatePresentation(), ActionPlaces.UNKNOWN));

    // The link opens the shared quality-tool configurable focused on the PHP_CodeSniffer page.
    myLinkPanel = PhpInspectionsUtil.createPanelWithSettingsLink("PHP_CodeSniffer", QualityToolCommonConfigurable.class,
                                              QualityToolCommonConfigurable::new,
                                              commonConfigurable -> commonConfigurable.showConfigurable("PHP_CodeSniffer"));
  }

  /**
   * Exact, case-sensitive membership through List.contains; a null selection matches only if the
   * array holds null.
   */
  private static boolean standardsMatch(String selected, String[] variants) {
    return Arrays.asList(variants).contains(selected);
  }

  @Override
  public JPanel getOptionsPanel() {
    return myOptionsPanel;
  }

  /**
   * Runs the tool with -i, preceded by "--runtime-set installed_paths <paths>" when paths are
   * given, and returns the parsed standard names sorted and without duplicates. An empty array
   * means the run failed or no output line carried the prefix, and init treats that as an error.
   */
  static @NotNull String @NotNull [] getInstalledStandards(@Nullable Project project,
                                                              @NotNull PhpCSConfiguration config,
                                                              @Nullable JComponent component,
                                                              @Nullable String installedPaths) {
    String standardsPrefix = "The installed coding standards are";
    String caption = PhpBundle.message("getting.installed.standards");
    try {
      // A null project is replaced by the default project before the tool is run.
      ProcessOutput checkVersionOut = QualityToolProcessCreator.getToolOutput(
        project == null ? ProjectManager.getInstance().getDefaultProject() : project, config.getInterpreterId(), config.getToolPath(),
        config.getTimeout(), caption, component, (installedPaths == null)
                                                 ? new String[] { "-i" }
                                                 : new String[] {
                                                         "--runtime-set",
                                                         "installed_paths",
                                                         installedPaths,
                                                         "-i" });
      // TreeSet sorts the names and drops repeats, which fixes the combo order.
      Set<String> standards = new TreeSet<>();
      // the first output line that holds the prefix is parsed; lines before it (such as notices) are skipped
      for (String line : checkVersionOut.getStdoutLines()) {
        if (line.contains(standardsPrefix)) {
          line = line.replace(standardsPrefix, "");
          // Splits on an optional comma plus whitespace. For example, " MySource, PEAR, PSR1 and
          // Zend" gives "", MySource, PEAR, PSR1, and, Zend; the loop then drops the empty leading
          // piece and the word "and".
          final String[] standardsChunk = line.split(",?\\s+");
          for (String standard : standardsChunk) {
            standard = standard.trim();
            if (!standard.isEmpty() && !"and".equals(standard)) {
              standards.add(standard.trim());
            }
          }
          // Only the first matching line is used.
          break;
        }
      }
      //noinspection ConstantConditions
      return ArrayUtilRt.toStringArray(standards);
    }
    catch (ExecutionException e) {
      // The failure is only logged here; the caller sees an empty array.
      LOG.warn("Failed getting installed standards for " + config.getToolPath(), e);
    }
    return ArrayUtil.EMPTY_STRING_ARRAY;
  }

  /**
   * Returns whether "Custom" is the stored standard, and shows an error balloon when it is not.
   */
  private boolean checkCustomStandardEnabled() {
    final boolean res = "Custom".equals(myInspection.CODING_STANDARD);
    if (!res) {
      PhpUiUtil.showBalloon(PhpBundle.message("quality.tool.phpcs.custom.rules.warning"), MessageType.ERROR, myStandardCombo);
    }
    return res;
  }

  /**
   * Resolves the project the same way as the constructor, then opens the ruleset dialog for the
   * selected configuration.
   */
  private void setupCustomRules() {
    DataManager.getInstance().getDataContextFromFocusAsync().onSuccess(
      (DataContext d) -> {
        Project project = CommonDataKeys.PROJECT.getData(d);
        if (project == null) {
          project = ProjectManager.getInstance().getDefaultProject();
        }
        try {
          PhpCSConfiguration config =
            PhpCSProjectConfiguration.getInstance(project).findSelectedConfiguration(project, false);
          // Without a selected configuration the dialog is not opened at all.
          if (config == null) {
            PhpUiUtil.showBalloon(
              PhpBundle.message("validation.value.is.not.specified.or.invalid", "PHP_CodeSniffer"),
              MessageType.ERROR, myStandardCombo);
            return;
          }

          // An empty interpreter id gives a null interpreter instead of a lookup by id.
          final PhpInterpreter interpreter =
            StringUtil.isEmpty(config.getInterpreterId())
            ? null
            : PhpInterpretersManagerImpl.getInstance(project).findInterpreterById(config.getInterpreterId());
          final CustomRulesSetupDialog dialog =
            new PhpCSCustomRulesSetupDialog(project, interpreter, myOptionsPanel, myInspection.CUSTOM_RULESET_PATH);
          // The path and the reselection change only when the dialog is confirmed; cancelling
          // keeps the old path.
          if (dialog.showAndGet()) {
            myInspection.CUSTOM_RULESET_PATH = dialog.getCustomRulesPath();
            reselectCustomStandard();
          }
        }
        catch (QualityToolValidationException e) {
          PhpUiUtil.showBalloon(e.getMessage(), MessageType.ERROR, myStandardCombo);
        }
      });
  }

  private void reselectCustomStandard() {
    // Selecting index 0 first makes the move to "Custom" a real change of selection even when
    // "Custom" was already selected. If no item equals "Custom", index 0 stays selected.
    myStandardCombo.setSelectedIndex(0);
       IntStream.range(0,myStandardCombo.getItemCount())
        .filter(it->myStandardCombo.getItemAt(it).equals("Custom"))
        .findFirst().ifPresent(myStandardCombo::setSelectedIndex);
  }

  /**
   * Lays out a four-row grid: row 0 holds the extensions, warnings, sniff-name and installed-paths
   * controls, row 1 the standard label, combo and button, row 2 the settings link, and row 3 a
   * spacer that takes the spare height.
   */
  private void $$$setupUI$$$() {
    createUIComponents();
    myOptionsPanel = new JPanel();
    myOptionsPanel.setLayout(new GridLayoutManager(4, 2, new Insets(0, 5, 0, 0), -1, -1, false, false));
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myOptionsPanel.add(panel1, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                   GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                   GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final JLabel label1 = new JLabel();
    this.$$$loadLabelText$$$(label1, DynamicBundle.getBundle("messages/PhpBundle", PhpCSOptionsPanel.class).getString("quality.tool.label.coding.standard"));
    panel1.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                           GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    mySetupCustomStandardButton.setText("...");
    // The button's preferred and maximum size are both 24 by 24, so it stays square next to the
    // combo.
    panel1.add(mySetupCustomStandardButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE,
                                                                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(24, 24), new Dimension(24, 24)));
    final JPanel panel2 = new JPanel();
    panel2.setLayout(new BorderLayout(0, 0));
    panel1.add(panel2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                           GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myStandardCombo = new JComboBox<>();
    myStandardCombo.setEnabled(true);
    panel2.add(myStandardCombo, BorderLayout.CENTER);
    final JPanel panel3 = new JPanel();
    panel3.setLayout(new GridLayoutManager(4, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myOptionsPanel.add(panel3, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                   GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                   GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    // The severity chooser sits right of the show-warnings checkbox in row 1 and spans columns 1
    // to 4.
    panel3.add(myWarningsPanel, new GridConstraints(1, 1, 1, 4, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_VERTICAL,
                                                    GridConstraints.SIZEPOLICY_FIXED,
                                                    GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myShowWarningsBox = new JCheckBox();
    // 2 is SwingConstants.LEFT.
    myShowWarningsBox.setHorizontalAlignment(2);
    this.$$$loadButtonText$$$(myShowWarningsBox, DynamicBundle.getBundle("messages/PhpBundle", PhpCSOptionsPanel.class).getString("quality.tool.checkbox.show.warning.as"));
    panel3.add(myShowWarningsBox, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                      GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myShowSniffNamesBox = new JCheckBox();
    this.$$$loadButtonText$$$(myShowSniffNamesBox, DynamicBundle.getBundle("messages/PhpBundle", PhpCSOptionsPanel.class).getString("quality.tool.checkbox.show.sniff.name"));
    panel3.add(myShowSniffNamesBox, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                        GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myUseInstalledPaths = new JCheckBox();
    this.$$$loadButtonText$$$(myUseInstalledPaths, DynamicBundle.getBundle("messages/PhpBundle", PhpCSOptionsPanel.class).getString("quality.tool.checkbox.installed.standard.paths"));
    panel3.add(myUseInstalledPaths, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                        GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myInstalledPathsTextField = new PhpTextFieldWithSdkBasedBrowse();
    // Starts disabled; the constructor then applies USE_INSTALLED_PATHS.
    myInstalledPathsTextField.setEnabled(false);
    panel3.add(myInstalledPathsTextField, new GridConstraints(3, 1, 1, 4, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                              GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final JLabel label2 = new JLabel();
    label2.setAlignmentY(0.5F);
    this.$$$loadLabelText$$$(label2, DynamicBundle.getBundle("messages/PhpBundle", PhpCSOptionsPanel.class).getString("quality.tool.label.check.files.with.extensions"));
    panel3.add(label2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                           GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myExtensionsTextField = new JBTextField();
    panel3.add(myExtensionsTextField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                          GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final Spacer spacer1 = new Spacer();
    // Only this cell wants to grow vertically, so it absorbs the extra height and keeps the rows
    // above at the top.
    myOptionsPanel.add(spacer1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                                                    GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                    GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    myOptionsPanel.add(myLinkPanel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() { return myOptionsPanel; }

  /**
   * @noinspection ALL
   */
  private void $$$loadLabelText$$$(JLabel component, String text) {
    // Strips '&' mnemonic markers. The first '&' before another character marks that character as
    // the mnemonic, at its index in the stripped text. "&&" gives a literal '&', and a lone
    // trailing '&' is dropped. For example, "&Coding standard:" becomes "Coding standard:" with
    // mnemonic 'C' at index 0, and "A&&B" becomes "A&B" with no mnemonic.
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
    // Same parsing as $$$loadLabelText$$$, but it sets the mnemonic with setMnemonic as buttons
    // require.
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
