/*
 * Builds the PHP CS Fixer inspection options panel: a risky-rules checkbox, a rule-set combo with
 * a "..." button for custom rules, and a link to the tool settings. Both controls write straight
 * into public fields of the shared inspection object. Its only copy of the chosen standard is
 * CODING_STANDARD, and its only copy of the rules file is CUSTOM_RULESET_PATH. init() must be
 * called after construction. It asynchronously finds the focused project, shows the cached
 * standards, then runs the tool to refresh the list and adds "Custom". The button opens the
 * custom-rules dialog only while the stored standard is "Custom".
 */
package com.jetbrains.php.tools.quality.phpCSFixer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.DynamicBundle;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.FixedSizeButton;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ArrayUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.lang.inspections.PhpInspectionsUtil;
import com.jetbrains.php.tools.quality.CustomRulesSetupDialog;
import com.jetbrains.php.tools.quality.QualityToolCommonConfigurable;
import com.jetbrains.php.tools.quality.QualityToolProcessCreator;
import com.jetbrains.php.tools.quality.QualityToolValidationException;
import com.jetbrains.php.ui.PhpUiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no state of its own beyond the Swing components; every setting lives in the inspection
 * passed to the constructor.
 */
public class PhpCSFixerOptionsPanel {
  private static final Logger LOG = Logger.getInstance(PhpCSFixerOptionsPanel.class);
  /**
   * The inspection whose ALLOW_RISKY_RULES, CODING_STANDARD and CUSTOM_RULESET_PATH fields this
   * panel reads and overwrites in place.
   */
  private final PhpCSFixerValidationInspection myInspection;
  private JPanel myOptionsPanel;
  private JButton mySetupCustomStandardButton;
  private JComboBox<String> myStandardCombo;
  private JBCheckBox myAllowRiskyRules;
  private JPanel myLinkPanel;

  public PhpCSFixerOptionsPanel(PhpCSFixerValidationInspection inspection) {
    myInspection = inspection;
    // Must run before any listener is attached, because it creates the button, checkbox and combo
    // used on the next lines.
    $$$setupUI$$$();
    mySetupCustomStandardButton.addActionListener(e -> {
      if (checkCustomStandardEnabled()) {
        setupCustomRules();
      }
    });
    // Clears the "..." text assigned during layout, so the fixed 24x24 button is shown without a
    // text label.
    mySetupCustomStandardButton.setText("");
    // The checkbox starts from the inspection's value, and every toggle is copied back at once.
    myAllowRiskyRules.setSelected(myInspection.ALLOW_RISKY_RULES);
    myAllowRiskyRules.addActionListener(e -> myInspection.ALLOW_RISKY_RULES = myAllowRiskyRules.isSelected());
  }

  public void init() {
    // The project comes from the data context of the focused component, resolved asynchronously.
    // Without one, the default project is used, so the code below always has a non-null project.
    DataManager.getInstance().getDataContextFromFocusAsync().onSuccess(dataContext -> {
      Project project = CommonDataKeys.PROJECT.getData(dataContext);
      if (project == null) {
        project = ProjectManager.getInstance().getDefaultProject();
      }
      // Captured before any model change, since replacing the combo model below can alter the
      // selection.
      String currentStandard = myInspection.CODING_STANDARD;

      try {
        PhpCSFixerConfiguration selectedConfiguration =
          PhpCSFixerProjectConfiguration.getInstance(project).findSelectedConfiguration(project, false);
        if (selectedConfiguration != null) {
          String[] standards = selectedConfiguration.getStandards();
          // Cached standards are shown first only if the stored standard is empty or among them.
          // For example, "PSR2" with a cache of ["PSR1","PSR2"] shows that list with PSR2
          // selected. A standard missing from the cache leaves the combo untouched until the
          // refresh.
          if (standardsMatch(currentStandard, standards)) {
            myStandardCombo.setModel(new DefaultComboBoxModel<>(standards));
            if (!StringUtil.isEmpty(currentStandard)) {
              myStandardCombo.setSelectedItem(currentStandard);
            }
          }

          String[] availableStandards = getInstalledStandards(project, selectedConfiguration, getOptionsPanel());
          if (availableStandards.length == 0) {
            PhpUiUtil.showBalloon(PhpBundle.message("quality.tool.can.not.retrieve.standards"), MessageType.ERROR, myStandardCombo);
            return;
          }

          // "Custom" is always appended last, and the extended list is cached on the
          // configuration, so the next init() shows it right away from the cache.
          availableStandards = ArrayUtil.append(availableStandards, "Custom");
          selectedConfiguration.setStandards(availableStandards);
          // Prefers what the combo currently shows; if nothing is selected, it falls back to the
          // stored standard.
          String previousSelectedStandard = StringUtil.notNullize((String)myStandardCombo.getSelectedItem(), currentStandard);

          myStandardCombo.setModel(new DefaultComboBoxModel<>(availableStandards));
          // The previous choice is kept if it is still offered; otherwise the first entry is
          // selected. For example, "Foo" against ["PSR1","Symfony","Custom"] selects "PSR1".
          myStandardCombo.setSelectedItem(standardsMatch(previousSelectedStandard, availableStandards) ? previousSelectedStandard
                                                                                                       : availableStandards[0]);
          PhpUiUtil.showBalloon(PhpBundle.message("quality.tool.stardards.has.been.updated"), MessageType.INFO, myStandardCombo);
        }
        else {
          // With no tool configuration selected, the combo offers only the stored standard, so the
          // user cannot switch away from it.
          myStandardCombo.setModel(new DefaultComboBoxModel<>(new String[]{currentStandard}));
        }
      }
      catch (QualityToolValidationException e) {
        // Same single-entry model as the no-configuration case, plus the validation message shown
        // as an error balloon.
        myStandardCombo.setModel(new DefaultComboBoxModel<>(new String[]{currentStandard}));
        PhpUiUtil.showBalloon(e.getMessage(), MessageType.ERROR, myStandardCombo);
      }
    });
    // Every action event from the combo copies the selected item into the inspection, including
    // events from programmatic selections such as reselectCustomStandard().
    myStandardCombo.addActionListener(e -> myInspection.CODING_STANDARD = (String)myStandardCombo.getSelectedItem());
  }

  /**
   * Called first from $$$setupUI$$$ to create the two components that the layout code does not
   * instantiate: the fixed-size button and the panel whose link opens the PHP CS Fixer quality
   * tool settings.
   */
  private void createUIComponents() {
    mySetupCustomStandardButton = new FixedSizeButton();
    myLinkPanel = PhpInspectionsUtil.createPanelWithSettingsLink("PHP CS Fixer", QualityToolCommonConfigurable.class,
                                                                  project -> new QualityToolCommonConfigurable(project),
                                                                  configurable -> configurable.showConfigurable("PHP CS Fixer"));
  }

  /**
   * An empty or null standard matches any list; otherwise it needs an exact, case-sensitive entry.
   * For example, "psr2" does not match ["PSR2"].
   */
  private static boolean standardsMatch(String standard, String[] standards) {
    if (StringUtil.isEmpty(standard)) {
      return true;
    }
    return Arrays.asList(standards).contains(standard);
  }

  public JPanel getOptionsPanel() {
    return myOptionsPanel;
  }

  /**
   * Runs the configured tool with "list-sets --format=json" through its interpreter, path and
   * timeout, using the default project when none is given. The keys of the JSON "sets" object
   * become the result, sorted alphabetically. Any failure, such as a process error, non-JSON
   * output or a missing "sets" key, is only logged at debug level. In that case the built-in list
   * of six names is returned, so the result is never empty.
   */
  static @NotNull String[] getInstalledStandards(@Nullable Project project, @NotNull PhpCSFixerConfiguration configuration, @Nullable JComponent parentComponent) {
    Set<String> sets = new HashSet<>(20);
    final String[] arguments = new String[]{"list-sets", "--format=json"};

    try {
      ProcessOutput output = QualityToolProcessCreator.getToolOutput(
        project != null ? project : ProjectManager.getInstance().getDefaultProject(), configuration.getInterpreterId(),
        configuration.getToolPath(), configuration.getTimeout(), PhpBundle.message("getting.installed.standards"), parentComponent, arguments);
      // Stdout lines are joined with no separator before parsing; line breaks between JSON tokens
      // are not needed to parse it.
      String json = String.join("", output.getStdoutLines());
      JsonObject set = JsonParser.parseString(json).getAsJsonObject();
      JsonObject setList = set.get("sets").getAsJsonObject();
      setList.entrySet()
        .forEach(entry -> sets.add(StringUtil.trimEnd(StringUtil.trimStart(entry.getKey(), "@"), ":risky")));
    }
    catch (Exception e) {
      LOG.debug("Failed getting installed standards for " + configuration.getToolPath(), e);
    }

    if (sets.isEmpty()) {
      return new String[]{"PSR1", "PSR2", "Symfony", "DoctrineAnnotation", "PHP70Migration", "PHP71Migration"};
    }
    else {
      return sets.stream().sorted().toArray(String[]::new);
    }
  }

  /**
   * Checks the stored inspection value rather than the combo. The two stay in step only through
   * the combo listener added in init().
   */
  private boolean checkCustomStandardEnabled() {
    boolean result = "Custom".equals(myInspection.CODING_STANDARD);
    if (!result) {
      PhpUiUtil.showBalloon(
        PhpBundle.message("quality.tool.cs.fixer.custom.rules.warning"), MessageType.ERROR, myStandardCombo);
    }
    return result;
  }

  /**
   * Resolves the project the same way init() does, then opens the custom-rules dialog preloaded
   * with the current rules path. A null selected configuration or a validation failure only shows
   * an error balloon.
   */
  private void setupCustomRules() {
    DataManager.getInstance().getDataContextFromFocusAsync().onSuccess(dataContext -> {
      Project project = CommonDataKeys.PROJECT.getData(dataContext);
      if (project == null) {
        project = ProjectManager.getInstance().getDefaultProject();
      }
      try {
        PhpCSFixerConfiguration selectedConfiguration =
          PhpCSFixerProjectConfiguration.getInstance(project).findSelectedConfiguration(project, false);
        if (selectedConfiguration == null) {
          PhpUiUtil.showBalloon(PhpBundle.message("validation.value.is.not.specified.or.invalid", "PHP CS Fixer"), MessageType.ERROR,
                                myStandardCombo);
        }
        else {
          // An empty interpreter id gives a null interpreter to the dialog; otherwise the id is
          // looked up among the project's interpreters.
          PhpInterpreter interpreter = StringUtil.isEmpty(selectedConfiguration.getInterpreterId()) ? null
                                                                                                    : PhpInterpretersManagerImpl
                                                                                                      .getInstance(project)
                                                                                                      .findInterpreterById(
                                                                                                        selectedConfiguration
                                                                                                          .getInterpreterId());
          CustomRulesSetupDialog dialog = new PhpCSFixerCustomRulesSetupDialog(project, interpreter, myOptionsPanel,
                                                                               myInspection.CUSTOM_RULESET_PATH);
          // Cancelling the dialog leaves CUSTOM_RULESET_PATH and the combo selection unchanged.
          if (dialog.showAndGet()) {
            myInspection.CUSTOM_RULESET_PATH = dialog.getCustomRulesPath();
            reselectCustomStandard();
          }
        }
      }
      catch (QualityToolValidationException e) {
        PhpUiUtil.showBalloon(e.getMessage(), MessageType.ERROR, myStandardCombo);
      }
    });
  }

  /**
   * Selects the first item, then the first item equal to "Custom" if the model has one. If none
   * matches, the first item stays selected, and the combo listener stores it as CODING_STANDARD.
   */
  private void reselectCustomStandard() {
    myStandardCombo.setSelectedIndex(0);
    IntStream.range(0, myStandardCombo.getItemCount())
      .filter(i -> myStandardCombo.getItemAt(i).equals("Custom"))
      .findFirst()
      .ifPresent(myStandardCombo::setSelectedIndex);
  }



  /** Code for setting up the UI.*/
  private void $$$setupUI$$$() {
    // Must come first, because the button and link panel it creates are added to the layout below.
    createUIComponents();
    myOptionsPanel = new JPanel();
    // Four rows in one column: the risky-rules checkbox row, the rule-set row, the settings link
    // panel, and a vertical spacer that pushes the rest to the top.
    myOptionsPanel.setLayout(new GridLayoutManager(4, 1, new Insets(0, 5, 0, 0), -1, -1, false, false));
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new GridLayoutManager(1, 2, new Insets(5, 5, 0, 0), -1, -1, false, false));
    panel1.setAlignmentY(0.5f);
    myOptionsPanel.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                   GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                   GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myAllowRiskyRules = new JBCheckBox();
    $$$loadButtonText$$$(myAllowRiskyRules, DynamicBundle.getBundle("messages/PhpBundle", PhpCSFixerOptionsPanel.class).getString("quality.tool.cs.fixer.allow.risky.rules"));
    panel1.add(myAllowRiskyRules, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer1 = new Spacer();
    panel1.add(spacer1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    final Spacer spacer2 = new Spacer();
    myOptionsPanel.add(spacer2, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final JPanel panel2 = new JPanel();
    // Rule-set row columns: label, combo, "..." button, then a horizontal spacer that keeps the
    // controls left-aligned.
    panel2.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myOptionsPanel.add(panel2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final JLabel label1 = new JLabel();
    $$$loadLabelText$$$(label1, DynamicBundle.getBundle("messages/PhpBundle", PhpCSFixerOptionsPanel.class).getString("quality.tool.cs.fixer.ruleset"));
    panel2.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    mySetupCustomStandardButton.setText("...");
    // The button's minimum and preferred sizes are both 24x24, so it does not stretch with the
    // row.
    panel2.add(mySetupCustomStandardButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(24, 24), new Dimension(24, 24)));
    final JPanel panel3 = new JPanel();
    panel3.setLayout(new BorderLayout(0, 0));
    // The combo sits in the centre of a BorderLayout panel so it fills the growable second column.
    panel2.add(panel3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myStandardCombo = new JComboBox<>();
    myStandardCombo.setEnabled(true);
    panel3.add(myStandardCombo, BorderLayout.CENTER);
    final Spacer spacer3 = new Spacer();
    panel2.add(spacer3, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    myOptionsPanel.add(myLinkPanel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myOptionsPanel;
  }

  /**
   * @noinspection ALL
   */
  private void $$$loadLabelText$$$(JLabel component, String text) {
    // Removes '&' markers from the text. The first '&' followed by another character marks that
    // character as the mnemonic, at its index in the cleaned text, and "&&" yields a literal '&'.
    // For example, "Rule&set" gives "Ruleset" with mnemonic 's' at index 4, and a lone trailing
    // '&' is dropped.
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
    // Same parsing as $$$loadLabelText$$$, but the mnemonic is set with setMnemonic so it
    // activates the button itself.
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
