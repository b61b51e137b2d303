/*
 * A dialog for choosing a PHPUnit test target, built on PhpUnitTestPatternChooserForm. The form is
 * validated against the project's PhpIndex, and the result resolves to a class or one of its
 * methods. The public constructor first builds the dialog and then pre-fills the form from an
 * existing pattern.
 */
package com.jetbrains.php.phpunit;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitTestPatternChooserDialog extends DialogWrapper {
  private final PhpUnitTestPatternChooserForm myForm;
  private final PhpIndex myIndex;


  protected PhpUnitTestPatternChooserDialog(final @NotNull Project project, @NlsContexts.DialogTitle String title) {
    super(project);
    // The form is tied to the dialog's disposable, so its resources go away with the dialog.
    myForm = new PhpUnitTestPatternChooserForm(project, getDisposable());
    myIndex = PhpIndex.getInstance(project);
    // init() asks for createCenterPanel, so myForm must be assigned before this call.
    init();
    setTitle(title);
  }

  public PhpUnitTestPatternChooserDialog(Project project, PhpUnitTestPattern pattern, @NlsContexts.DialogTitle String title) {
    this(project, title);
    fillValues(pattern);
  }

  private void fillValues(PhpUnitTestPattern pattern) {
    // The pattern keeps the presentable FQN, which is turned into FQN form for the form field.
    myForm.setClassFqn(PhpLangUtil.toFQN(pattern.getClassFqn()));
    if (pattern.getMethodName() != null) {
      myForm.setMethodName(pattern.getMethodName());
      // A data set is filled in only under a method name, matching how patterns are presented.
      if (pattern.getDataSet() != null) {
        myForm.setDataSet(pattern.getDataSet());
      }
    }
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    return myForm.getPanel();
  }

  @Override
  protected @Nullable ValidationInfo doValidate() {
    return myForm.validate(myIndex);
  }

  public String getDataSet() {
    return myForm.getDataSet();
  }

  @Nullable
  public PhpNamedElement getSelected() {
    PhpClass aClass = myForm.getSelectedClass(myIndex);
    if (aClass == null) {
      return null;
    }
    String methodName = myForm.getMethodName();
    // A blank method name selects the class itself. Otherwise the result is the class's own method
    // of that name, or null if there is none.
    return StringUtil.isEmptyOrSpaces(methodName) ? aClass : aClass.findOwnMethodByName(methodName);
  }
}
