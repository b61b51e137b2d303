/*
 * Applies the missing-parent-call check to every overriding method whose name is not a PHP magic
 * method like __construct.
 */
package com.jetbrains.php.lang.inspections.probablyBug.missingParentCall;

import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.Method;

public class PhpMissingParentCallCommonInspection extends PhpMissingParentAbstractInspection {
  @Override
  boolean isMethodToCheck(Method method) {
    return !PhpLangUtil.isMagicMethod(method.getName());
  }
}
