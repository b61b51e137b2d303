/*
 * Indexes, for each function, the positions of parameters it returns as passed, so that a call's
 * result can be tied to some of its arguments. getDataFromAST checks every non-throw predecessor
 * of the exit point: each must be a return whose unwrapped values are parameters that
 * isPassedParameter shows are not written before the return. getReturnedIndices answers for a
 * call: min and max return all argument positions, and otherwise the sets gathered across the
 * hierarchy are intersected.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.DataExternalizer;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpReturnInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpThrowInstruction;
import com.jetbrains.php.codeInsight.typeInference.PhpVariableInferredTypeAnalyzerProcessor;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpPreviousDfaAnalyzerProcessor;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.Variable;

import it.unimi.dsi.fastutil.ints.IntConsumer;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpChooserFunctionsIndex extends PhpCustomFunctionIndex<IntSet> {

  @Nullable
  @Override
  protected IntSet getDataFromAST(@NotNull Function function) {
    List<Parameter> parameters = Arrays.asList(function.getParameters());
    // With no parameters nothing can be returned as an argument, so no entry is stored.
    if (parameters.isEmpty()) return null;
    // Throw predecessors leave without a value, so they are dropped. Every other predecessor must
    // pass the check below.
    PhpInstruction[] returnInstructions =
      ContainerUtil.filter(function.getControlFlow().getExitPoint().getPredecessors(), instruction -> !(instruction instanceof PhpThrowInstruction)).toArray(new PhpInstruction[0]);

    IntSet res = new IntOpenHashSet();
    for (PhpInstruction returnInstruction : returnInstructions) {
      // A predecessor that is not a return instruction, or a returned value that is not an
      // untouched parameter, makes this false.
      boolean unambiguousReturn =
        (returnInstruction instanceof PhpReturnInstruction) &&
        PhpPreviousDfaAnalyzerProcessor.processWrappedValues(
          ((PhpReturnInstruction)returnInstruction).getArgument(),
          (PsiElement argument) -> {
            if (argument instanceof Variable) {
              // Gives the zero-based position of the parameter with this name, or -1 for a
              // variable that is not a parameter.
              int i = ContainerUtil.indexOf(parameters, parameter -> PhpLangUtil.equalsParameterNames(parameter.getName(), ((Variable)argument).getName()));
              if (i >= 0) {
                if (isPassedParameter((Variable)argument)) {
                  // For function f($a, $b) { return $b; } this adds 1, so the set becomes {1}.
                  res.add(i);
                  return true;
                }
              }
            }
            return false;
          },
          false);
      // One failing return discards the whole function, since the call result could then be
      // something other than an argument.
      if (!unambiguousReturn) return null;
    }
    // An empty set is also stored as null. For example, a function whose every exit is a throw has
    // no returns and gets null.
    return res.isEmpty() ? null : res;
  }

  /**
   * True when no write to the variable, or into an array based on it, is found among the
   * predecessors of this access, so the value is still the argument as passed.
   */
  private boolean isPassedParameter(Variable argument) {
    PhpAccessVariableInstruction instruction =
      PhpControlFlowUtil.getAccessInstruction(argument, PhpAccessVariableInstruction.class);
    if (instruction == null) return false;

    // A Ref holder lets the anonymous processor record the result in a captured local.
    Ref<Boolean> overwritten = new Ref<>(false);
    PhpControlFlowUtil.processPredecessors(instruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        if (PhpLangUtil.equalsVariableNames(instruction.getVariableName(), argument.getName()) && instruction.getAccess().isWrite()) {
          overwritten.set(true);
          // Returning false stops the predecessor walk at the first write.
          return false;
        }
        return super.processAccessVariableInstruction(instruction);
      }

      @Override
      public boolean processArrayAccessInstruction(PhpArrayAccessInstruction instruction) {
        // For a write such as $a['k'] = 1 the base name is a, so writing into an element also
        // counts as overwriting the parameter.
        CharSequence name = PhpVariableInferredTypeAnalyzerProcessor.getBaseVariableName(instruction);
        if (PhpLangUtil.equalsVariableNames(name, argument.getName()) && instruction.getAccess().isWrite()) {
          overwritten.set(true);
          return false;
        }
        return super.processArrayAccessInstruction(instruction);
      }
    });

    return !overwritten.get();
  }

  @Override
  protected DataExternalizer<IntSet> getExternalizer() {
    return PhpFunctionsWithNotCatchedDynamicPassedCallsIndex.EXTERNALIZER;
  }

  @NotNull
  public static IntSet getReturnedIndices(FunctionReference reference) {
    // min and max always return one of their arguments, so every position counts; max($x, $y, $z)
    // gives {0, 1, 2}.
    if (PhpCodeInsightUtil.isGlobalFunctionCallWithName(reference, "min") ||
        PhpCodeInsightUtil.isGlobalFunctionCallWithName(reference, "max")) {
      // we take into consideration everything passed
      return new IntOpenHashSet(IntStream.range(0, reference.getParameters().length).toArray());
    }

    // Each declaration found through the hierarchy gives a set, and only positions shared by all
    // of them are kept: {0, 1} and {1} give {1}. With no data the result is the empty set.
    return getDataHierarchyAware(reference, PhpChooserFunctionsIndex.class).stream()
                                                  .reduce((set, set1) -> intersection(set, set1))
                                                  .orElse(EMPTY_SET);
  }

  private static IntSet intersection(IntSet set, IntSet set1) {
    IntSet res = new IntOpenHashSet();
    set.forEach((IntConsumer)i -> {
      if (set1.contains(i)) res.add(i);
    });
    return res;
  }

  /**
   * Result for calls where no declaration has indexed data.
   */
  private static final IntSet EMPTY_SET = new IntOpenHashSet();
}
