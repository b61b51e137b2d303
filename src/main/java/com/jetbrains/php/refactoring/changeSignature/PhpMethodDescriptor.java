package com.jetbrains.php.refactoring.changeSignature;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.changeSignature.MethodDescriptor;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.refactoring.PhpRefactoringUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The signature of a PHP function or method as change signature starts from. Visibility is the
 * method's access as written in code ("public", ...), null for a plain function.
 */
public class PhpMethodDescriptor implements MethodDescriptor<PhpParameterInfo, String> {
  @NotNull private final Function myFunction;

  public PhpMethodDescriptor(@NotNull Function function) {
    myFunction = function;
  }

  @Override
  public String getName() {
    return myFunction.getName();
  }

  /**
   * A new list of the current parameters on each call, so callers may add to it.
   */
  @Override
  public @NotNull List<PhpParameterInfo> getParameters() {
    Parameter[] parameters = myFunction.getParameters();
    List<PhpParameterInfo> result = new ArrayList<>(parameters.length);
    for (int i = 0; i < parameters.length; i++) {
      result.add(new PhpParameterInfo(i, parameters[i]));
    }
    return result;
  }

  @Override
  public int getParametersCount() {
    return myFunction.getParameters().length;
  }

  @Override
  public @Nullable String getVisibility() {
    return myFunction instanceof Method ? ((Method)myFunction).getAccess().toString() : null;
  }

  @Override
  public @NotNull Function getMethod() {
    return myFunction;
  }

  @Override
  public boolean canChangeVisibility() {
    return myFunction instanceof Method;
  }

  @Override
  public boolean canChangeParameters() {
    return true;
  }

  @Override
  public boolean canChangeName() {
    return !isAnonymous() && !isConstructor();
  }

  @Override
  public @NotNull ReadWriteOption canChangeReturnType() {
    return isConstructor() ? ReadWriteOption.None : ReadWriteOption.ReadWrite;
  }

  /**
   * The declared return type as written, null when none is declared.
   */
  public @Nullable String getReturnTypeText() {
    PsiElement returnType = myFunction.getTypeDeclaration();
    return returnType == null ? null : returnType.getText();
  }

  public boolean isConstructor() {
    return PhpRefactoringUtil.isElementConstructor(myFunction);
  }

  public boolean isAnonymous() {
    return StringUtil.isEmpty(myFunction.getName()) || myFunction.isClosure();
  }
}
