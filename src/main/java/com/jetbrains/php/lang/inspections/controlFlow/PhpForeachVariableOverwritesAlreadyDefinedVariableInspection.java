/*
 * Warns when a `foreach` key or value variable reuses the name of a variable that already held a
 * non-primitive value, or was a parameter of the enclosing function, and whose old value is then
 * read. It works on the control-flow graph of the enclosing scope. It first locates the foreach's
 * statement instruction and the host instruction anchored to this foreach. It then walks forward
 * from the host's out-edges looking for a read of the name, and walks backward from the statement,
 * ignoring back edges, looking for an earlier definition. Both walks must succeed before the
 * variable is reported.
 */
package com.jetbrains.php.lang.inspections.controlFlow;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpHostInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpStatementInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessVariableInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpForeachHostInstructionImpl;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpForeachVariableOverwritesAlreadyDefinedVariableInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpForeach(ForeachStatement foreach) {
        Variable key = foreach.getKey();
        Variable value = foreach.getValue();
        // A foreach with neither a key nor a value variable has nothing to check.
        if (key == null && value == null) return;

        PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(foreach);
        if (scopeHolder == null) return;
        // The foreach's statement instruction in its scope's control flow; without it, or without
        // the matching host instruction, nothing is checked.
        PhpStatementInstruction statementInstruction = PhpControlFlowUtil.getStatementInstruction(scopeHolder.getControlFlow(), foreach);
        if (statementInstruction == null) return;

        PhpForeachHostInstructionImpl foreachHostInstruction = findForeachHostInstruction(statementInstruction);
        if (foreachHostInstruction == null) return;

        // Key and value are checked independently, and each may get its own problem.
        doCheck(key, statementInstruction, foreachHostInstruction);
        doCheck(value, statementInstruction, foreachHostInstruction);
      }

      // Used for both key and value despite the parameter name; a null variable is ignored.
      private void doCheck(Variable key,
                           PhpStatementInstruction statementInstruction,
                           PhpForeachHostInstructionImpl foreachHostInstruction) {
        if (key == null) return;
        // The cheaper-to-fail read check runs first. A problem needs both a later read and an
        // earlier qualifying definition.
        if (!readAfterForeachExists(key, statementInstruction, foreachHostInstruction)) return;
        if (definitionBeforeForeachWithNonPrimitiveType(key, statementInstruction)) {
          holder.registerProblem(key, PhpBundle.message(
            "inspection.php.foreach.variable.overwrite.already.defined.variable"));
        }
      }

      private boolean readAfterForeachExists(Variable key,
                                             PhpStatementInstruction statementInstruction,
                                             PhpForeachHostInstructionImpl foreachHostInstruction) {
        // A `Ref` is used because the anonymous processor must set the flag from inside its
        // callback.
        final Ref<Boolean> readBeforeWriteExists = new Ref<>(false);

        for (PhpInstruction outInstruction : foreachHostInstruction.getOutInstructions()) {
          // Once a read is found, the remaining out-edges are not walked.
          if (readBeforeWriteExists.get()) break;
          PhpControlFlowUtil.processSuccessors(outInstruction, false, new PhpInstructionProcessor() {

            @Override
            public boolean processInstruction(PhpInstruction instruction) {
              // Instructions numbered before the foreach statement end the path, so the search
              // does not return to code preceding the loop.
              if (instruction.num() < statementInstruction.num()) {
                return false;
              }
              return super.processInstruction(instruction);
            }

            @Override
            public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
              if (!super.processAccessVariableInstruction(instruction)) return false;
              CharSequence name = instruction.getVariableName();
              // The first access of the name on a path ends that path. Only a read sets the flag;
              // a write first means the overwritten value is never observed there.
              if (PhpLangUtil.equalsVariableNames(name, key.getName())) {
                PhpAccessInstruction.Access access = instruction.getAccess();
                if (access.isRead()) {
                  readBeforeWriteExists.set(true);
                }
                return false;
              }
              return super.processAccessVariableInstruction(instruction);
            }
          });
        }

        return readBeforeWriteExists.get();
      }

      private boolean definitionBeforeForeachWithNonPrimitiveType(Variable key, PhpStatementInstruction statementInstruction) {
        final Ref<Boolean> definitionBeforeForeachExists = new Ref<>(false);
        // Back edges are ignored, so a write to the name reached only through a loop's back edge
        // is not treated as a definition before the foreach.
        PhpControlFlowUtil.processPredecessorsIgnoreBackEdges(
          statementInstruction,
          false,
          new PhpInstructionProcessor() {

            @Override
            public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
              // Reaching the entry point, a parameter of the nearest enclosing function with the
              // same name counts as a prior definition, whatever its type.
              Function function = (Function)PhpPsiUtil.getParentByCondition(key, Function.INSTANCEOF);
              if (function != null && ContainerUtil.exists(
                function.getParameters(),
                parameter -> PhpLangUtil.equalsParameterNames(key.getName(), parameter.getName()))) {
                definitionBeforeForeachExists.set(true);
              }
              return super.processEntryPointInstruction(instruction);
            }

            @Override
            public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
              // Only plain writes and reference writes of the same name are considered; every
              // other instruction lets the walk continue.
              if (instruction.getAccess().isWrite() || instruction.getAccess().isWriteRef()) {
                CharSequence name = instruction.getVariableName();
                if (PhpLangUtil.equalsVariableNames(name, key.getName())) {
                  // The nearest write ends the path. It qualifies only when it has an assigned
                  // value whose type is known and is not a non-extendable primitive.
                  PsiElement value = ((PhpAccessVariableInstructionImpl)instruction).getAssignedValue();
                  if (value != null) {
                    PhpType assignedType = new PhpType().add(value).global(holder.getProject());
                    if (!assignedType.isEmpty() && !assignedType.isNotExtendablePrimitiveType()) {
                      definitionBeforeForeachExists.set(true);
                    }
                  }
                  return false;
                }
              }
              return true;
            }
          }
        );

        return definitionBeforeForeachExists.get();
      }
    };
  }

  /**
   * Walks successors of the statement instruction until it finds the foreach host instruction
   * anchored to this very statement, so a host belonging to another foreach is not taken. Returns
   * null if none is reached.
   */
  private static @Nullable PhpForeachHostInstructionImpl findForeachHostInstruction(PhpStatementInstruction statementInstruction) {
    final Ref<PhpForeachHostInstructionImpl> res = new Ref<>(null);
    final Statement foreachStatement = statementInstruction.getStatement();
    PhpControlFlowUtil.processSuccessors(statementInstruction, false, new PhpInstructionProcessor() {

      @Override
      public boolean processHostInstruction(PhpHostInstruction instruction) {
        if (instruction instanceof PhpForeachHostInstructionImpl && instruction.getAnchor() == foreachStatement) {
          res.set((PhpForeachHostInstructionImpl)instruction);
          return false;
        }
        return super.processHostInstruction(instruction);
      }
    });

    return res.get();
  }
}
