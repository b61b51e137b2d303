/*
 * Checks a proposed new name for an existing function by searching the control flow of the scope
 * that holds it. The condition handed to the shared validate matches a declaration instruction
 * only when it declares the new name or is the function itself. Even then, it reports a conflict
 * only if walking that instruction's predecessors finds another declaration that also matches in
 * the same way.
 */
package com.jetbrains.php.refactoring.validation;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Ref;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpFunctionDeclarationInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFunctionConflictDetector extends PhpFunctionConflictDetectorBase {
  private final Function myFunction;

  public PhpFunctionConflictDetector(Function function) {
    myFunction = function;
  }

  @Override
  public @NlsContexts.DialogMessage @Nullable String findConflicts(final @NotNull String newName) {
    PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(myFunction);
    // With no enclosing scope holder there is no control flow to search, so null is returned
    // before the name is even checked as an identifier.
    if (scopeHolder == null) return null;

    final Condition<PhpFunctionDeclarationInstruction> functionExistCondition = instruction -> {
      Function declaration = instruction.getFunctionDeclaration();
      // For example, renaming foo to bar where bar() is declared before foo() in the same scope:
      // walking back from foo's instruction reaches bar's, which matches the new name, so a
      // conflict is found.
      if (PhpLangUtil.equalsFunctionNames(declaration.getName(), newName) || declaration == myFunction) {
        final Ref<Boolean> functionNameExists = new Ref<>(false);
        PhpControlFlowUtil.processPredecessors(instruction, false, new PhpInstructionProcessor() {
          @Override
          public boolean processFunctionDeclarationInstruction(final PhpFunctionDeclarationInstruction instruction) {
            Function functionDeclaration = instruction.getFunctionDeclaration();
            if (PhpLangUtil.equalsFunctionNames(functionDeclaration.getName(), newName) ||
                functionDeclaration == myFunction){
              functionNameExists.set(true);
              // Returning false stops the predecessor walk at the first match.
              return false;
            }
            return true;
          }
        });
        return functionNameExists.get();
      }
      return false;
    };

    return validate(scopeHolder, newName, functionExistCondition);
  }

}
