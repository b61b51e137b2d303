/*
 * Checks a new method name. The name must be a valid method identifier, and the class must not
 * already declare its own method with that name unless that method is the one being renamed. The
 * class-based constructor excludes no method, and with a null class only the identifier is
 * checked.
 */
package com.jetbrains.php.refactoring.validation;

import com.intellij.openapi.util.NlsContexts;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.refactoring.PhpNameUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMethodConflictDetector implements PhpNameConflictDetector {
  private final PhpClass myClass;
  private final Method myOldMethod;

  public PhpMethodConflictDetector(@NotNull Method oldMethod) {
    this.myClass = oldMethod.getContainingClass();
    myOldMethod = oldMethod;
  }

  public PhpMethodConflictDetector(@Nullable PhpClass clazz) {
    this.myClass = clazz;
    myOldMethod = null;
  }

  @Override
  @NlsContexts.DialogMessage
  public String findConflicts(@NotNull String newName) {
    if (!PhpNameUtil.isValidMethodName(newName)) {
      return PhpBundle.message("validation.invalid.identifier", newName);
    }

    final Method method = myClass == null ? null : myClass.findOwnMethodByName(newName);
    if (method != null && method != myOldMethod) {
      return PhpBundle.message("conflict.method.with.same.name.already.exists");
    }
    return null;
  }
}
