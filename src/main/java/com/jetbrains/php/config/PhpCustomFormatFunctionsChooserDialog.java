/*
 * Modal dialog for adding or editing one custom format function entry. The form is built before
 * init() because DialogWrapper.init() asks createCenterPanel for the panel. The three-argument
 * constructor then copies an existing entry into the form fields. On OK, doValidate hands the form
 * the project PhpIndex, and getSelected turns the form text back into a PhpCustomFormatFunction.
 */
package com.jetbrains.php.config;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCustomFormatFunctionsChooserDialog extends DialogWrapper {
  private final PhpIndex myIndex;
  private final PhpCustomFormatFunctionsChooserForm myForm;

  protected PhpCustomFormatFunctionsChooserDialog(@NotNull Project project, @Nls String title) {
    super(project);
    this.myForm = new PhpCustomFormatFunctionsChooserForm(project, getDisposable());
    this.myIndex = PhpIndex.getInstance(project);
    init();
    setTitle(title);
  }

  public PhpCustomFormatFunctionsChooserDialog(Project project,
                                               @Nls String title,
                                               PhpCustomFormatFunction format) {
    this(project, title);
    fillFormatFunctionValues(format);
  }

  private void fillFormatFunctionValues(PhpCustomFormatFunction format) {
    // Ensures a trailing separator before joining. For a method, the class field gets the full
    // class name and the function field only the short name: namespace "\Foo", class "Bar",
    // function "baz" gives "\Foo\Bar" and "baz". A plain function instead gets "\Foo\baz" in the
    // function field.
    String namespaceName =
      StringUtil.endsWith(format.getNamespaceName(), "\\") ? format.getNamespaceName() : format.getNamespaceName() + "\\";
    if (format.getClassName() != null) {
      myForm.setClassFqn(namespaceName + format.getClassName());
      myForm.setFunctionFqn(format.getFunctionName());
    }
    else {
      myForm.setFunctionFqn(namespaceName + format.getFunctionName());
    }
    myForm.setFormatParameterIndex(format.getFormatParameterIndex());
  }

  @Override
  @Nullable
  protected JComponent createCenterPanel() {
    return myForm.getPanel();
  }

  public PhpCustomFormatFunction getSelected() {
    // An empty class field becomes null, so the entry is read as a plain function whose namespace
    // comes from the function text.
    String classFqn = StringUtil.nullize(myForm.getClassFqn());
    String functionText = myForm.getFunctionText();
    // For a method, the function text is taken as the short name as typed. For a plain function,
    // only the last segment of the text is kept.
    String functionName = classFqn != null ? functionText : PhpLangUtil.toShortName(functionText);
    String namespaceName = PhpLangUtil.getParentNamespaceFQN(classFqn != null ? classFqn : PhpLangUtil.toFQN(functionText));
    String className =  classFqn != null ? PhpLangUtil.toShortName(classFqn) : null;
    try {
      return new PhpCustomFormatFunction(namespaceName, className, functionName, Integer.parseInt(myForm.getFormatIndexText()));
    }
    catch (NumberFormatException e) {
      // A non-numeric index text yields null rather than an entry, so callers must check the
      // result.
      return null;
    }
  }

  @Override
  @Nullable
  protected ValidationInfo doValidate() {
    return myForm.validate(myIndex);
  }
}
