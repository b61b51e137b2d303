/*
 * Checks a new function name against a given scope holder. Any function declaration in that
 * scope's control flow whose name matches by equalsFunctionNames is a conflict. No existing
 * function is excluded, and a single matching declaration is enough.
 */
package com.jetbrains.php.refactoring.validation;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsContexts;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpFunctionDeclarationInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFunctionInScopeConflictDetector extends PhpFunctionConflictDetectorBase {
  private final PhpScopeHolder myScopeHolder;

  public PhpFunctionInScopeConflictDetector(PhpScopeHolder scopeHolder) {
    myScopeHolder = scopeHolder;
  }

  @Override
  public @NlsContexts.DialogMessage @Nullable String findConflicts(final @NotNull String newName) {
    final Condition<PhpFunctionDeclarationInstruction> functionExistCondition = instruction -> {
      Function declaration = instruction.getFunctionDeclaration();
      return PhpLangUtil.equalsFunctionNames(declaration.getName(), newName);
    };
    return validate(myScopeHolder, newName, functionExistCondition);
  }
}
