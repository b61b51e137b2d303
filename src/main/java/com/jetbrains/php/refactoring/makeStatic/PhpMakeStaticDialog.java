/*
 * Collects the options for turning an instance PHP method into a static one, and also acts as the
 * PhpMakeStaticSettings that PhpMakeStaticProcessor reads. createForm builds the dialog, gives it
 * the preprocessed usage data through setData, and then calls init. That order matters, because
 * init builds the center panel, and createCenterPanel reads myMethodData. Toggling either checkbox
 * or editing the object-name field runs updateControls, which enables or disables OK and the
 * dependent controls. On OK, doAction checks the object name and, if it passes, runs the processor
 * with this dialog as its settings.
 */
package com.jetbrains.php.refactoring.makeStatic;

import com.intellij.DynamicBundle;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.refactoring.ui.RefactoringDialog;
import com.intellij.refactoring.util.AbstractParameterTablePanel;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.refactoring.PhpNameUtil;
import com.jetbrains.php.refactoring.changeSignature.PhpParameterInfo;
import com.jetbrains.php.refactoring.move.member.PhpAbstractMemberConflicts;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMakeStaticDialog extends RefactoringDialog implements PhpMakeStaticSettings {
  public static final String HELP_ID = "refactoring.makeStatic";
  /**
   * Returned by getDimensionServiceKey, so the dialog's saved size is stored under this key.
   */
  private static final String DIMENSION_SERVICE_KEY_BASE = "#com.jetbrains.php.refactoring.makeStatic.PhpMakeStaticDialog";
  private final Method myMethod;
  private final Project myProject;
  private final String[] myNameSuggestions;
  private JCheckBox myParametersForFieldCb;
  private JCheckBox myObjectAsParameterCb;
  private JPanel myParametersPanel;
  private JPanel wholePanel;
  private JPanel mySignaturePanel;
  private JTextField myObjectName;
  /**
   * Must be set through setData before init, since createCenterPanel, isObjectNeeded and getCalls
   * all dereference it.
   */
  private PhpMethodPreprocessedData myMethodData;
  /**
   * Stays null until createCenterPanel runs, which is why updateControls checks it before use.
   */
  private AbstractParameterTablePanel<PhpMakeStaticParameterInfo> myParameterInfoPanel;

  public PhpMakeStaticDialog(Project project, Method method, String[] nameSuggestions) {
    super(project, true);
    myMethod = method;
    myProject = project;
    myNameSuggestions = nameSuggestions;
    // Builds every Swing component; the lines after this dereference myObjectName and
    // myObjectAsParameterCb, which are null until it runs.
    setupUi();

    // Only the first suggestion is used, so nameSuggestions must have at least one element or this
    // throws ArrayIndexOutOfBoundsException.
    myObjectName.setText(nameSuggestions[0]);
    myObjectAsParameterCb.setSelected(true);
    setTitle(PhpMakeStaticHandler.getRefactoringName());
  }

  /**
   * Creates form for ui dialog
   *
   * @param method              method to make Static
   * @param preprocessedUsages  ready to use data to process settings
   * @return the initialized dialog
   */
  public static PhpMakeStaticDialog createForm(Method method, PhpMethodPreprocessedData preprocessedUsages) {
    PhpMakeStaticDialog form = new PhpMakeStaticDialog(method.getProject(), method, new String[]{"instance"});
    // Must come before init, because init calls createCenterPanel, which builds the table from
    // this data.
    form.setData(preprocessedUsages);
    form.init();
    return form;
  }

  @Override
  protected void doAction() {
    // Repeats the check that doValidate performs, so an invalid object name shows an error message
    // instead of starting the refactoring.
    String error = validateAllInfo();

    if (error != null) {
      CommonRefactoringUtil.showErrorMessage(PhpMakeStaticHandler.getRefactoringName(), error, HELP_ID, myProject);
      return;
    }

    // The dialog itself is the settings object, so the processor reads the live checkbox states,
    // object name and table selections through the getters below.
    PhpMakeStaticProcessor makeStaticProcessor = new PhpMakeStaticProcessor(myProject, myMethod, PhpMakeStaticDialog.this);
    invokeRefactoring(makeStaticProcessor);
  }

  @Override
  @Nullable
  protected JComponent createCenterPanel() {
    // The table edits the preprocessed field parameters in place, with one column for the
    // pass-as-parameter checkbox and one for the name.
    myParameterInfoPanel = new AbstractParameterTablePanel<>(myMethodData.getParameterInfo(),
                                                             new AbstractParameterTablePanel.PassParameterColumnInfo(),
                                                             new AbstractParameterTablePanel.NameColumnInfo(PhpLanguage.INSTANCE, myProject)) {
      // Left empty because nothing in this dialog shows a signature that would need refreshing.
      @Override
      protected void updateSignature() {
      }

      @Override
      protected void doEnterAction() {
        // Pressing Enter in the table presses the dialog's default button.
        clickDefaultButton();
      }

      @Override
      protected void doCancelAction() {
      }
    };
    // Re-runs updateControls on every edit, so OK is enabled only while the typed name is
    // acceptable.
    myObjectName.getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull final DocumentEvent e) {
        updateControls();
      }
    });
    myParametersPanel.add(myParameterInfoPanel, BorderLayout.CENTER);
    ActionListener l = e -> updateControls();
    myObjectAsParameterCb.addActionListener(l);
    myParametersForFieldCb.addActionListener(l);
    // Brings OK and the enabled state of the controls in line with the defaults the constructor
    // set, before the dialog is shown.
    updateControls();
    return wholePanel;
  }


  @Override
  public boolean isPassedByFields() {
    return myParametersForFieldCb.isSelected();
  }

  @Override
  public boolean isPassedByObject() {
    return myObjectAsParameterCb.isSelected();
  }

  @Override
  public String getObjectName() {
    return myObjectName.getText();
  }

  @Override
  public PhpMakeStaticParameterInfo[] getSelectedParameterInfos() {
    // Returns an empty array when the fields checkbox is off; otherwise it returns the table rows
    // whose pass flag is set, in table order. For example, rows a (ticked), b (unticked) and c
    // (ticked) give [a, c].
    List<PhpMakeStaticParameterInfo> parameters = new ArrayList<>();
    if (isPassedByFields()) {
      for (PhpMakeStaticParameterInfo info : myParameterInfoPanel.getVariableData()) {
        if (info.passAsParameter) {
          parameters.add(info);
        }
      }
    }
    return parameters.toArray(new PhpMakeStaticParameterInfo[0]);
  }

  @Override
  @NotNull
  public Method getMethod() {
    return myMethod;
  }

  @Override
  public boolean isObjectNeeded() {
    return myMethodData.isObjectIsNeeded();
  }

  @Override
  public List<MemberReference> getCalls() {
    return myMethodData.getMethodReferences();
  }

  @Override
  public PhpMethodPreprocessedData getData() {
    return myMethodData;
  }

  @Override
  public void setData(PhpMethodPreprocessedData methodData) {
    myMethodData = methodData;
  }



  public PhpClass getPhpClass() {
    return myMethod.getContainingClass();
  }

  /**
   * Builds the parameters to add to the static method: the object itself and/or the selected fields,
   * each defaulting to the given class reference text
   */
  public static List<PhpParameterInfo> getAllParametersList(PhpMakeStaticSettings settings, String classReferenceText) {
    List<PhpParameterInfo> list = new ArrayList<>();
    if (settings.isPassedByObject()) {
      // The object parameter is always first in the list; its index is -1 and its default value is
      // the bare class reference text.
      PhpMakeStaticParameterInfo objectParameter = new PhpMakeStaticParameterInfo(-1, settings.getObjectName(), true);
      objectParameter.info.setDefaultValue(classReferenceText);
      list.add(objectParameter.info);
    }
    if (settings.isPassedByFields()) {
      for (PhpMakeStaticParameterInfo parameter : settings.getSelectedParameterInfos()) {
        // Mutates the shared info objects. For example, a classReferenceText of "$obj" and a field
        // named "count" give the default "$obj->count".
        parameter.info.setDefaultValue(classReferenceText + "->" + parameter.getName());
        list.add(parameter.info);
      }
    }
    return list;
  }


  /**
   * Tuning UI depending on user choice
   */
  private void updateControls() {
    // When the object is passed, OK needs the trimmed name to be a PHP identifier; when it is not
    // passed, OK is always enabled.
    if (isPassedByObject()) {
      final String classParameterName = getObjectName();
      if (classParameterName == null) {
        setOKActionEnabled(false);
      }
      else {
        setOKActionEnabled(PhpLangUtil.isPhpIdentifier(classParameterName.trim()));
      }
    }
    else {
      setOKActionEnabled(true);
    }
    if (myObjectName != null) {
      // The name field is editable only while the object checkbox is on, and the table only while
      // the fields checkbox is on.
      myObjectName.setEnabled(isPassedByObject());
    }

    if (myParameterInfoPanel != null) {
      myParameterInfoPanel.setEnabled(isPassedByFields());
    }
  }

  @Override
  @Nullable
  protected ValidationInfo doValidate() {
    String error = validateAllInfo();

    if (error != null) {
      // Shown inline by the dialog; with no error, the superclass decides the result.
      return new ValidationInfo(error);
    }

    return super.doValidate();
  }

  /**
   * Return error string if there are errors in Settings
   */
  @NlsContexts.DialogMessage
  private String validateAllInfo(){
    List<String> errors = new ArrayList<>();


    final String classParameterName = myObjectName.getText();
    // Both conditions must hold: an invalid name is ignored when the object is not being passed.
    if (!PhpNameUtil.isValidParameterName(classParameterName) && isPassedByObject()) {
      errors.add(classParameterName + " is invalid identifier");
    }


    // Callers treat a null result as meaning no errors.
    return PhpAbstractMemberConflicts.createMessage(errors);
  }

  @Override
  public String getHelpId() {
    return HELP_ID;
  }
  @Override
  public String getDimensionServiceKey() {
    return DIMENSION_SERVICE_KEY_BASE;
  }

  @Nullable
  @Override
  public JComponent getPreferredFocusedComponent() {
    return myObjectName;
  }

  //region UI

  private void setupUi() {
    wholePanel = new JPanel();
    // One column of four rows: row 0 is the object checkbox, row 1 the panel holding the name
    // field, row 2 the fields checkbox, and row 3 the parameters table.
    wholePanel.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myParametersPanel = new JPanel();
    myParametersPanel.setLayout(new BorderLayout(0, 0));
    myParametersPanel.setVisible(true);
    myParametersPanel.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithoutIndent");
    wholePanel.add(myParametersPanel,
                   new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    // The title text comes from PhpBundle, while the object checkbox below takes its text from
    // RefactoringBundle.
    myParametersPanel.setBorder(IdeBorderFactory.PlainSmallWithoutIndent.createTitledBorder(null, DynamicBundle.getBundle("messages/PhpBundle", PhpMakeStaticDialog.class).getString("PhpExtractMethodDialog.parameters"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    myParametersForFieldCb = new JCheckBox();
    this.$$$loadButtonText$$$(myParametersForFieldCb, DynamicBundle.getBundle("messages/PhpBundle", PhpMakeStaticDialog.class).getString("refactoring.make.method.static.add.parameters.for.fields"));
    wholePanel.add(myParametersForFieldCb, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myObjectAsParameterCb = new JCheckBox();
    this.$$$loadButtonText$$$(myObjectAsParameterCb, DynamicBundle.getBundle("messages/RefactoringBundle", PhpMakeStaticDialog.class).getString("add.object.as.a.parameter.with.name"));
    wholePanel.add(myObjectAsParameterCb, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    mySignaturePanel = new JPanel();
    mySignaturePanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    wholePanel.add(mySignaturePanel,
                   new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myObjectName = new JTextField();
    mySignaturePanel.add(myObjectName, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return wholePanel;
  }

  /**
   * @noinspection ALL
   */
  private void $$$loadButtonText$$$(AbstractButton component, String text) {
    // Strips mnemonic markers: a single '&' makes the next character the mnemonic and is dropped,
    // "&&" yields a literal '&', only the first marker counts, and a trailing '&' is discarded.
    // For example, "Add &object" sets the text "Add object" with mnemonic 'o' at index 4, and
    // "A&&B" becomes "A&B".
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
  //endregion
}
