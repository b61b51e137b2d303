/*
 * Supplies the PHP handlers the platform asks for: introduce variable, constant, field and
 * parameter, pull up, push down, extract method, extract interface and change signature. Each
 * getter builds a new handler on every call, so no handler state carries over between calls. It
 * also turns in-place rename off for every element and limits safe delete to four kinds of
 * declarations.
 */
package com.jetbrains.php.refactoring;

import com.intellij.lang.refactoring.RefactoringSupportProvider;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.changeSignature.ChangeSignatureHandler;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureHandler;
import com.jetbrains.php.refactoring.extract.extractInterface.PhpExtractInterfaceHandler;
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodHandler;
import com.jetbrains.php.refactoring.introduce.introduceConstant.PhpIntroduceConstantHandler;
import com.jetbrains.php.refactoring.introduce.introduceField.PhpIntroduceFieldHandler;
import com.jetbrains.php.refactoring.introduce.introduceParameter.PhpIntroduceParameterHandler;
import com.jetbrains.php.refactoring.introduce.introduceVariable.PhpIntroduceVariableHandler;
import com.jetbrains.php.refactoring.pullPush.pullUp.PhpPullUpHandler;
import com.jetbrains.php.refactoring.pullPush.pushDown.PhpPushDownHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpRefactoringSupportProvider extends RefactoringSupportProvider {

  @Override
  public RefactoringActionHandler getIntroduceVariableHandler() {
    return new PhpIntroduceVariableHandler();
  }

  @Override
  public boolean isInplaceRenameAvailable(@NotNull PsiElement element, PsiElement context) {
    // Returns false for every element and context.
    return false;
  }

  @Override
  public boolean isSafeDeleteAvailable(@NotNull PsiElement element) {
    // && binds tighter than ||, so a class must be both a PhpClass and not anonymous, and a
    // function qualifies only when it is not a closure. Example: an anonymous class gives false,
    // while a named class, a field or a constant gives true.
    return element instanceof PhpClass && !((PhpClass)element).isAnonymous() ||
           element instanceof Field ||
           (element instanceof Function && !((Function)element).isClosure()) ||
           element instanceof Constant;
  }

  @Override
  public RefactoringActionHandler getIntroduceConstantHandler() {
    return new PhpIntroduceConstantHandler();
  }

  @Override
  public RefactoringActionHandler getIntroduceFieldHandler() {
    return new PhpIntroduceFieldHandler();
  }

  @Override
  @Nullable
  public RefactoringActionHandler getIntroduceParameterHandler() {
    // Declared @Nullable, but this override always returns a new handler.
    return new PhpIntroduceParameterHandler();
  }

  @Override
  @Nullable
  public RefactoringActionHandler getPullUpHandler() {
    return new PhpPullUpHandler();
  }

  @Override
  public RefactoringActionHandler getPushDownHandler() {
    return new PhpPushDownHandler();
  }

  @Override
  public RefactoringActionHandler getExtractMethodHandler() {
    return new PhpExtractMethodHandler();
  }

  @Override
  @Nullable
  public RefactoringActionHandler getExtractInterfaceHandler() {
    return new PhpExtractInterfaceHandler();
  }

  @Override
  public ChangeSignatureHandler getChangeSignatureHandler() {
    return new PhpChangeSignatureHandler();
  }
}
