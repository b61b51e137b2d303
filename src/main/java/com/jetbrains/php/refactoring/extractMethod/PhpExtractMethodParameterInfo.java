package com.jetbrains.php.refactoring.extractMethod;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.refactoring.PhpFunctionCodeGenerator;
import com.jetbrains.php.refactoring.PhpParameterTemplate;
import com.jetbrains.php.refactoring.PhpRefactoringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A parameter of an extracted function, made from a variable the code reads (input) or writes
 * for the caller (output). Outputs are parameters only when they are passed by reference. The
 * function is written with the variable's own name, then renamed to the new name if it differs.
 */
public class PhpExtractMethodParameterInfo implements PhpParameterTemplate {
  @NotNull private final PhpPsiElement myVariable;
  @NotNull private final String myOriginalName;
  @NotNull private String myNewName;
  @NotNull private String myTypeText = "";
  private final boolean myInput;
  private final boolean myOutput;
  private boolean myPassByRef;

  public PhpExtractMethodParameterInfo(@NotNull PhpPsiElement variable, boolean input, boolean output) {
    myVariable = variable;
    // An element without a name falls back to its text.
    myOriginalName = nameOf(variable);
    myNewName = myOriginalName;
    myInput = input;
    myOutput = output;
  }

  private static String nameOf(PhpPsiElement variable) {
    String name = variable.getName();
    return name == null ? variable.getText() : name;
  }

  @Override
  public @NotNull String getName() {
    // Always the original name, so it stays a stable key, e.g. for PhpParametersFolder, while the
    // user edits the new name.
    return myOriginalName;
  }

  public @NotNull CharSequence getNewName() {
    return myNewName;
  }

  public void setNewName(@NotNull String newName) {
    // "$count" and "count" store the same name.
    myNewName = newName.startsWith("$") ? newName.substring(1) : newName;
  }

  public boolean nameWasChanged() {
    return !myNewName.equals(myOriginalName);
  }

  /**
   * Inputs are always parameters; outputs only while outputs are passed by reference.
   */
  public boolean isEnabled(boolean returnByRef) {
    return myInput || (myOutput && returnByRef);
  }

  public void setIsReturnByRefMode(@NotNull Project project, boolean returnByRef) {
    // Only outputs go by reference, and only in by-reference mode; an input that is also an output
    // then goes by reference too.
    myPassByRef = myOutput && returnByRef;
  }

  public boolean isInput() {
    return myInput;
  }

  public boolean isOutput() {
    return myOutput;
  }

  public void setTypeText(@NotNull String typeText) {
    myTypeText = typeText;
  }

  /**
   * What the call passes for the parameter: the variable as written in the extracted code.
   */
  public @NotNull String getArgumentText() {
    // A Variable is passed by its original name, so renaming the parameter leaves the call's
    // argument unchanged. Other elements are passed as their text.
    return myVariable instanceof Variable ? "$" + myOriginalName : myVariable.getText();
  }

  public @NotNull PhpPsiElement getVariable() {
    return myVariable;
  }

  @Override
  public @NotNull String getParameterPreviewText() {
    return PhpFunctionCodeGenerator.generateParameter(this);
  }

  @Override
  public @NotNull CharSequence getTypeText() {
    return myTypeText;
  }

  @Override
  public @Nullable CharSequence getInitializer() {
    return null;
  }

  @Override
  public boolean isPassByRef() {
    return myPassByRef;
  }

  @Override
  public boolean isVariadic() {
    return false;
  }

  @Override
  public @Nullable String getDefaultValue() {
    return null;
  }

  @Override
  public void updateParameter(Parameter parameter) {
    // Takes the name and type back from the parameter as written in the new function.
    setNewName(parameter.getName());
    myTypeText = PhpRefactoringUtil.getParameterTypeDeclarationString(parameter);
  }

  @Override
  public boolean shouldBeInitialized() {
    return false;
  }
}
