package com.jetbrains.php.refactoring.introduce.introduceField;

import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.refactoring.introduce.inplace.OccurrencesChooser;
import com.intellij.refactoring.ui.RefactoringDialog;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.refactoring.PhpNameUtil;
import com.jetbrains.php.refactoring.PhpRefactoringSettings;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseDisplay;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;

import javax.swing.*;
import java.awt.*;

import org.jetbrains.annotations.Nullable;

/**
 * The options of introduce field: name, visibility, static, where the field is initialized and
 * whether all occurrences are replaced. The dialog itself holds the settings.
 */
public class PhpIntroduceFieldDialog extends RefactoringDialog implements PhpIntroduceBaseDisplay, PhpIntroduceFieldSettings {
  private final JTextField myNameField;
  private final JComboBox<PhpModifier.Access> myAccess;
  private final JComboBox<InitPlace> myInitPlace;
  private final JCheckBox myStatic;
  private final JCheckBox myReplaceAll;

  public PhpIntroduceFieldDialog(PhpIntroduceContext context, String[] suggestedNames) {
    super(context.getProject(), true);
    // With no suggestions the field starts empty and fails validation until a name is entered.
    myNameField = new JTextField(suggestedNames.length > 0 ? suggestedNames[0] : "");
    myAccess = new JComboBox<>(PhpModifier.Access.values());
    // The default visibility comes from the shared refactoring settings and is not written back
    // here.
    myAccess.setSelectedItem(PhpRefactoringSettings.getInstance().EXTRACT_FIELD_DEFAULT_VISIBILITY);
    myInitPlace = new JComboBox<>();
    // A JComboBox selects the first item added. CURRENT_METHOD is always added, so the combo is
    // never empty and the default is the first allowed place.
    if (PhpFieldInplaceIntroducer.allowInitInFieldDeclaration(context)) myInitPlace.addItem(InitPlace.FIELD_DECLARATION);
    myInitPlace.addItem(InitPlace.CURRENT_METHOD);
    if (PhpFieldInplaceIntroducer.allowInitInConstructor(context)) myInitPlace.addItem(InitPlace.CONSTRUCTOR);
    if (PhpFieldInplaceIntroducer.allowInitInSetUp(context)) myInitPlace.addItem(InitPlace.SET_UP);
    boolean staticContext = PhpIntroduceFieldHandler.isStaticContext(context.getContext());
    // In a static context the box is checked and disabled, so the field is always static there.
    myStatic = new JCheckBox(PhpBundle.message("PhpExtractMethodDialog.declare.static"), staticContext);
    myStatic.setEnabled(!staticContext);
    myReplaceAll = new JCheckBox(PhpBundle.message("refactoring.extract.base.dialog.replace.all.occurrences", context.getOccurrencesCount()),
                                 context.getOccurrencesCount() > 1);
    myReplaceAll.setVisible(context.getOccurrencesCount() > 1);
    setTitle(PhpBundle.message("refactoring.introduce.field.name"));
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new GridLayout(0, 1));
    panel.add(myNameField);
    panel.add(myAccess);
    panel.add(myInitPlace);
    panel.add(myStatic);
    panel.add(myReplaceAll);
    return panel;
  }

  @Override
  protected @Nullable ValidationInfo doValidate() {
    String name = getName();
    // The name is validated after trimming, matching what getName returns.
    return PhpNameUtil.isValidFieldName(name) ? null : new ValidationInfo(PhpBundle.message("validation.invalid.identifier", name), myNameField);
  }

  @Override
  protected void doAction() {
    // Only closes the dialog; the options are read through the getters afterwards.
    close(OK_EXIT_CODE);
  }

  @Override
  public String getName() {
    return myNameField.getText().trim();
  }

  @Override
  public OccurrencesChooser.BaseReplaceChoice getReplaceChoice() {
    return myReplaceAll.isSelected() ? OccurrencesChooser.ReplaceChoice.ALL : OccurrencesChooser.ReplaceChoice.NO;
  }

  @Override
  public PhpModifier.Access getAccess() {
    return (PhpModifier.Access)myAccess.getSelectedItem();
  }

  @Override
  public InitPlace getInitPlace() {
    return (InitPlace)myInitPlace.getSelectedItem();
  }

  @Override
  public boolean isStatic() {
    return myStatic.isSelected();
  }

  @Override
  public boolean isEmbedVariable() {
    return false;
  }
}
