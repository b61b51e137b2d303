package com.jetbrains.php.phpunit;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.intellij.util.containers.ContainerUtil;

import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The fields of a PHPUnit test pattern: the test class, and optionally one of its methods and a data set of that method.
 */
public class PhpUnitTestPatternChooserForm {
  private final JTextField myClassField = new JTextField(30);
  private final JTextField myMethodField = new JTextField(30);
  private final JTextField myDataSetField = new JTextField(30);
  private final JPanel myPanel = new JPanel(new GridLayout(0, 2, 4, 4));

  public PhpUnitTestPatternChooserForm(@NotNull Project project, @NotNull Disposable parentDisposable) {
    myPanel.add(new JLabel("Class:"));
    myPanel.add(myClassField);
    myPanel.add(new JLabel("Method:"));
    myPanel.add(myMethodField);
    myPanel.add(new JLabel("Data set:"));
    myPanel.add(myDataSetField);
  }

  @NotNull
  public JComponent getPanel() {
    return myPanel;
  }

  public void setClassFqn(@NotNull String classFqn) {
    // Shown in presentable form; getSelectedClass converts the text back with toFQN before looking
    // it up.
    myClassField.setText(PhpLangUtil.toPresentableFQN(classFqn));
  }

  public void setMethodName(@NotNull String methodName) {
    myMethodField.setText(methodName);
  }

  public void setDataSet(@NotNull String dataSet) {
    myDataSetField.setText(dataSet);
  }

  @NotNull
  public String getMethodName() {
    // Trimmed; an empty result means no method is given.
    return myMethodField.getText().trim();
  }

  /** The data set, or null when none is given. */
  @Nullable
  public String getDataSet() {
    String dataSet = myDataSetField.getText().trim();
    return dataSet.isEmpty() ? null : dataSet;
  }

  /** The class the class field names, when the index knows exactly one such class. */
  @Nullable
  public PhpClass getSelectedClass(@NotNull PhpIndex index) {
    String name = myClassField.getText().trim();
    if (name.isEmpty()) return null;
    // getOnlyItem gives null for no match and for several, so an ambiguous name counts as not
    // found.
    return ContainerUtil.getOnlyItem(index.getClassesByFQN(PhpLangUtil.toFQN(name)));
  }

  /**
   * The class must be known; a method, when given, must be one of the class's own; a data set needs a method.
   */
  @Nullable
  public ValidationInfo validate(@NotNull PhpIndex index) {
    // The class is checked first because both later checks depend on it. Only the first problem
    // found is reported.
    PhpClass aClass = getSelectedClass(index);
    if (aClass == null) {
      return new ValidationInfo("Class '" + myClassField.getText().trim() + "' is not found", myClassField);
    }
    String methodName = getMethodName();
    // Only methods declared in the class itself pass, so an inherited test method is reported as
    // not found.
    if (!StringUtil.isEmpty(methodName) && aClass.findOwnMethodByName(methodName) == null) {
      return new ValidationInfo("Method '" + methodName + "' is not found in " + aClass.getName(), myMethodField);
    }
    // Checked after the method, so a wrong method name is reported before a missing one.
    if (getDataSet() != null && StringUtil.isEmpty(methodName)) {
      return new ValidationInfo("A data set needs a method", myDataSetField);
    }
    return null;
  }
}
