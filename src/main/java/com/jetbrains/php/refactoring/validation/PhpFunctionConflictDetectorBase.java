/*
 * Shared check for function renames. validate first rejects a name that is not a valid function
 * identifier. It then walks backward from the scope's control-flow exit over the preceding
 * function declaration instructions, asking the subclass's condition about each one. The first
 * match stops the walk and yields the already-exists message; a null result means the name is
 * free.
 */
package com.jetbrains.php.refactoring.validation;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Ref;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpFunctionDeclarationInstruction;
import com.jetbrains.php.refactoring.PhpNameUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpFunctionConflictDetectorBase implements PhpNameConflictDetector {

  protected static @NlsContexts.DialogMessage @Nullable String validate(final @NotNull PhpScopeHolder scopeHolder,
                                                            final @NotNull String newName,
                                                            final @NotNull Condition<? super PhpFunctionDeclarationInstruction> functionExistCondition) {
    // The identifier check runs first, so an invalid name is reported without any control-flow
    // work.
    String result = validateFunctionNameIdentifier(newName);
    if (result != null) {
      return result;
    }

    // A Ref is used because the anonymous processor cannot assign a captured local variable.
    final Ref<Boolean> functionExistRef = new Ref<>(false);
    PhpControlFlowUtil.processPredecessors(scopeHolder.getControlFlow().getExitPoint(), false, new PhpInstructionProcessor() {
      @Override
      public boolean processFunctionDeclarationInstruction(final PhpFunctionDeclarationInstruction instruction) {
        if (functionExistCondition.value(instruction)) {
          functionExistRef.set(true);
          // Returning false ends processPredecessors early, since one conflict is enough.
          return false;
        }
        return true;
      }
    });
    if (functionExistRef.get()) {
      return PhpBundle.message("validation.function.already.exists");
    }

    return null;
  }
  @Nullable
  private static @NlsContexts.DialogMessage String validateFunctionNameIdentifier(@NotNull String newName) {
    if (!PhpNameUtil.isValidFunctionName(newName)) {
      return PhpBundle.message("validation.invalid.identifier", newName);
    }
    return null;
  }
}
