package com.jetbrains.php.refactoring.extractMethod;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.refactoring.ui.RefactoringDialog;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.refactoring.PhpNameUtil;
import com.jetbrains.php.refactoring.PhpRefactoringSettings;
import com.jetbrains.php.refactoring.validation.PhpNameConflictDetector;

import javax.swing.*;
import java.awt.*;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The options of extract method (or function): the name, visibility and static for methods,
 * outputs by reference, break/continue as return, PHPDoc, duplicates, and the parameter names.
 * The dialog itself is the settings of the extraction.
 */
public class PhpExtractMethodDialog extends RefactoringDialog implements PhpExtractMethodSettings {
  private final PhpExtractMethodCodeFragment myFragment;
  private final Set<PhpPsiElement> myInputVariables;
  private final Set<PhpPsiElement> myOutputVariables;
  private final PhpNameConflictDetector myNameConflictDetector;
  /**
   * Handed out through getParameterFolder; this dialog itself registers no folds.
   */
  private final PhpParametersFolder myFolder = new PhpParametersFolder();
  /**
   * Kept in the same order as myParameterNameFields, because doAction pairs the two lists by
   * index.
   */
  private final List<PhpExtractMethodParameterInfo> myParameters;
  private final LinkedHashSet<String> myNameSuggestions;
  private final boolean myIsMethod;
  private final PhpExtractMethodDialogOptionsLogger.Context myContext;

  private final JTextField myNameField;
  private final JComboBox<PhpModifier.Access> myVisibility;
  private final JCheckBox myStatic;
  private final JCheckBox myOutputByReference;
  private final JCheckBox myReplaceBreakContinue;
  private final JCheckBox myGeneratePhpDoc;
  private final JCheckBox myProcessDuplicates;
  private final List<JTextField> myParameterNameFields = new ArrayList<>();

  private PhpExtractMethodDialog(@NotNull Project project,
                                 @NotNull PhpExtractMethodCodeFragment fragment,
                                 @NotNull Set<PhpPsiElement> inputVariables,
                                 @NotNull Set<PhpPsiElement> outputVariables,
                                 @NotNull PhpNameConflictDetector nameConflictDetector,
                                 boolean replaceBreakContinueEnabled,
                                 boolean isMethod,
                                 boolean declareStaticEnabled,
                                 boolean declareStatic,
                                 @Nullable PhpModifier.Access access,
                                 @NotNull PhpExtractMethodDialogOptionsLogger.Context context) {
    super(project, true);
    myFragment = fragment;
    myInputVariables = inputVariables;
    myOutputVariables = outputVariables;
    myNameConflictDetector = nameConflictDetector;
    myIsMethod = isMethod;
    myContext = context;
    myParameters = getParameterItems(fragment, inputVariables, outputVariables, myFolder);
    // The cast relies on uniqueNameSuggestions building a LinkedHashSet, whose order puts the
    // preferred name first.
    myNameSuggestions = (LinkedHashSet<String>)uniqueNameSuggestions(project, fragment, outputVariables, nameConflictDetector);
    // uniqueNameSuggestions never returns an empty set, so the field starts with its first name.
    myNameField = new JTextField(myNameSuggestions.isEmpty() ? "" : myNameSuggestions.iterator().next());
    myVisibility = new JComboBox<>(PhpModifier.Access.values());
    // An access given by the caller wins over the remembered default, which doAction updates on
    // OK.
    myVisibility.setSelectedItem(access != null ? access : PhpRefactoringSettings.getInstance().EXTRACT_METHOD_DEFAULT_VISIBILITY);
    // Hidden for functions; getVisibility then returns null whatever is selected.
    myVisibility.setVisible(isMethod);
    myStatic = new JCheckBox(PhpBundle.message("PhpExtractMethodDialog.declare.static"), declareStatic);
    myStatic.setEnabled(declareStaticEnabled);
    myStatic.setVisible(isMethod);
    myOutputByReference = new JCheckBox(PhpBundle.message("PhpExtractMethodDialog.output.by.reference"), false);
    // Passing outputs by reference means nothing without outputs. The box always starts unchecked.
    myOutputByReference.setEnabled(!outputVariables.isEmpty());
    myReplaceBreakContinue = new JCheckBox(PhpBundle.message("PhpExtractMethodDialog.replace.break.continue"), replaceBreakContinueEnabled);
    // When disabled, the box also starts unchecked; isReplaceBreakContinueWithReturn checks both
    // states anyway.
    myReplaceBreakContinue.setEnabled(replaceBreakContinueEnabled);
    myGeneratePhpDoc = new JCheckBox(PhpBundle.message("PhpExtractMethodDialog.generate.php.doc"),
                                     PhpRefactoringSettings.getInstance().EXTRACT_METHOD_GENERATE_PHPDOC);
    myProcessDuplicates = new JCheckBox(PhpBundle.message("PhpExtractMethodDialog.process.duplicates"), true);
    // Output-only parameters get a field too, and doValidate checks it whether or not outputs go
    // by reference.
    for (PhpExtractMethodParameterInfo parameter : myParameters) {
      myParameterNameFields.add(new JTextField(parameter.getName()));
    }
    setTitle(isMethod ? PhpBundle.message("refactoring.extract.method.name") : PhpBundle.message("refactoring.extract.function.name"));
    // Must come last: init builds the panel through createCenterPanel, which reads every field set
    // above.
    init();
  }

  public static PhpExtractMethodDialog createExtractMethodDialog(@NotNull Project project,
                                                                 @NotNull PhpExtractMethodCodeFragment fragment,
                                                                 @NotNull Set<PhpPsiElement> inputVariables,
                                                                 @NotNull Set<PhpPsiElement> outputVariables,
                                                                 @NotNull PhpNameConflictDetector nameConflictDetector,
                                                                 boolean replaceBreakContinueEnabled,
                                                                 boolean declareStaticEnabled,
                                                                 boolean declareStatic,
                                                                 @Nullable PhpModifier.Access access,
                                                                 @NotNull PhpExtractMethodDialogOptionsLogger.Context context) {
    return new PhpExtractMethodDialog(project, fragment, inputVariables, outputVariables, nameConflictDetector, replaceBreakContinueEnabled,
                                      true, declareStaticEnabled, declareStatic, access, context);
  }

  public static PhpExtractMethodDialog createExtractFunctionDialog(@NotNull Project project,
                                                                   @NotNull PhpExtractMethodCodeFragment fragment,
                                                                   @NotNull Set<PhpPsiElement> inputVariables,
                                                                   @NotNull Set<PhpPsiElement> outputVariables,
                                                                   @NotNull PhpNameConflictDetector nameConflictDetector,
                                                                   boolean replaceBreakContinueEnabled,
                                                                   @NotNull PhpExtractMethodDialogOptionsLogger.Context context) {
    return new PhpExtractMethodDialog(project, fragment, inputVariables, outputVariables, nameConflictDetector, replaceBreakContinueEnabled,
                                      false, false, false, null, context);
  }

  /**
   * Names suggested by the fragment, then "get" + the output variable, then "extracted": each kept
   * only when valid and free, in that order. At least one name is always returned.
   */
  @NotNull
  public static Set<String> uniqueNameSuggestions(@NotNull Project project,
                                                  @NotNull PhpExtractMethodCodeFragment fragment,
                                                  @NotNull Set<PhpPsiElement> outputVariables,
                                                  @NotNull PhpNameConflictDetector nameConflictDetector) {
    List<String> candidates = new ArrayList<>(fragment.suggestMethodNames());
    // Only a single output gives a getter-like name, e.g. output $total suggests getTotal.
    if (outputVariables.size() == 1) {
      String name = outputVariables.iterator().next().getName();
      if (StringUtil.isNotEmpty(name)) candidates.add("get" + StringUtil.capitalize(name));
    }
    candidates.add("extracted");
    LinkedHashSet<String> result = new LinkedHashSet<>();
    for (String candidate : candidates) {
      // A candidate is kept only when it is a valid name with no conflict; a repeated candidate
      // collapses in the set.
      if (PhpNameUtil.isValidFunctionName(candidate) && nameConflictDetector.findConflicts(candidate) == null) result.add(candidate);
    }
    // Runs only when every candidate was rejected, trying extracted1, extracted2 and so on until
    // one has no conflict.
    for (int i = 1; result.isEmpty(); i++) {
      if (nameConflictDetector.findConflicts("extracted" + i) == null) result.add("extracted" + i);
    }
    return result;
  }

  /**
   * A parameter for each input variable, then one for each output that is not an input (used only
   * when outputs go by reference).
   */
  @NotNull
  public static List<PhpExtractMethodParameterInfo> getParameterItems(@NotNull PhpExtractMethodCodeFragment fragment,
                                                                      @NotNull Set<PhpPsiElement> inputVariables,
                                                                      @NotNull Set<PhpPsiElement> outputVariables,
                                                                      @NotNull PhpParametersFolder folder) {
    List<PhpExtractMethodParameterInfo> result = new ArrayList<>();
    Set<String> inputNames = new LinkedHashSet<>();
    for (PhpPsiElement input : inputVariables) {
      // Matched by name, not by element: such a parameter is both input and output, and goes by
      // reference when outputs do.
      boolean isOutput = outputVariables.stream().anyMatch(o -> StringUtil.equals(o.getName(), input.getName()));
      result.add(new PhpExtractMethodParameterInfo(input, true, isOutput));
      inputNames.add(input.getName());
    }
    for (PhpPsiElement output : outputVariables) {
      // Outputs already taken as inputs are skipped, so no name appears twice.
      if (!inputNames.contains(output.getName())) result.add(new PhpExtractMethodParameterInfo(output, false, true));
    }
    return result;
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new GridLayout(0, 1));
    panel.add(myNameField);
    panel.add(myVisibility);
    panel.add(myStatic);
    panel.add(myOutputByReference);
    panel.add(myReplaceBreakContinue);
    panel.add(myGeneratePhpDoc);
    panel.add(myProcessDuplicates);
    for (JTextField field : myParameterNameFields) panel.add(field);
    return panel;
  }

  @Override
  protected @Nullable ValidationInfo doValidate() {
    String name = getName();
    if (!PhpNameUtil.isValidFunctionName(name)) {
      return new ValidationInfo(PhpBundle.message("validation.invalid.identifier", name), myNameField);
    }
    String conflict = myNameConflictDetector.findConflicts(name);
    if (conflict != null) return new ValidationInfo(conflict, myNameField);
    Set<String> names = new LinkedHashSet<>();
    for (JTextField field : myParameterNameFields) {
      // Spaces and a leading $ are ignored, so "$x" and "x" count as the same name.
      String parameterName = StringUtil.trimStart(field.getText().trim(), "$");
      if (!PhpNameUtil.isValidVariableName(parameterName)) {
        return new ValidationInfo(PhpBundle.message("validation.invalid.identifier", parameterName), field);
      }
      // A repeated name is reported on its second field.
      if (!names.add(parameterName)) {
        return new ValidationInfo(PhpBundle.message("change.signature.duplicate.parameter", parameterName), field);
      }
    }
    return null;
  }

  @Override
  protected void doAction() {
    // Pairs fields and parameters by index; setNewName drops a leading $.
    for (int i = 0; i < myParameters.size(); i++) {
      myParameters.get(i).setNewName(myParameterNameFields.get(i).getText().trim());
    }
    // Remembered as defaults for the next dialog; visibility only when extracting a method.
    PhpRefactoringSettings.getInstance().EXTRACT_METHOD_GENERATE_PHPDOC = myGeneratePhpDoc.isSelected();
    if (myIsMethod && getVisibility() != null) PhpRefactoringSettings.getInstance().EXTRACT_METHOD_DEFAULT_VISIBILITY = getVisibility();
    // Logged only on OK, so "applied" is always true from here.
    PhpExtractMethodDialogOptionsLogger.logDialogClosed(getProject(), myContext, true, isPassOutputByReference(), generatePhpDoc(),
                                                        processDuplicates());
    close(OK_EXIT_CODE);
  }

  @Override
  public @NotNull Set<PhpPsiElement> getOutputVariables() {
    return myOutputVariables;
  }

  @Override
  public @NotNull Set<PhpPsiElement> getInputVariables() {
    return myInputVariables;
  }

  @Override
  public boolean isPassOutputByReference() {
    return myOutputByReference.isSelected();
  }

  @Override
  public boolean isReplaceBreakContinueWithReturn() {
    // A disabled box counts as unchecked, whatever its selection.
    return myReplaceBreakContinue.isEnabled() && myReplaceBreakContinue.isSelected();
  }

  @Override
  public boolean generatePhpDoc() {
    return myGeneratePhpDoc.isSelected();
  }

  @Override
  public boolean processDuplicates() {
    return myProcessDuplicates.isSelected();
  }

  @Override
  public @NotNull PhpParametersFolder getParameterFolder() {
    return myFolder;
  }

  @Override
  public LinkedHashSet<String> nameSuggestions() {
    return myNameSuggestions;
  }

  @Override
  public @NotNull String getName() {
    return myNameField.getText().trim();
  }

  @Override
  public @NotNull List<PhpExtractMethodParameterInfo> getParameters() {
    // Each call sets the by-reference mode on the shared parameter objects from the box's current
    // state. Output-only parameters are included only while outputs go by reference.
    List<PhpExtractMethodParameterInfo> result = new ArrayList<>();
    for (PhpExtractMethodParameterInfo parameter : myParameters) {
      if (parameter.isEnabled(isPassOutputByReference())) {
        parameter.setIsReturnByRefMode(getProject(), isPassOutputByReference());
        result.add(parameter);
      }
    }
    return result;
  }

  @Override
  public @Nullable PhpModifier.Access getVisibility() {
    return myIsMethod ? (PhpModifier.Access)myVisibility.getSelectedItem() : null;
  }

  @Override
  public boolean isDeclareStatic() {
    // Functions are never declared static, whatever the box holds.
    return myIsMethod && myStatic.isSelected();
  }

  @Override
  public boolean useTrailingCommaInParametersList() {
    return false;
  }

  @Override
  public @NotNull String getFunctionBody() {
    return myFragment.generateCodeText();
  }

  @Override
  public @NotNull String getReturnType() {
    return "";
  }
}
