/*
 * Answers whether a name or reference is known to be defined at a control-flow instruction by
 * walking the instruction's predecessors and letting a condition analyzer judge each condition met
 * on the way. Each walk fills two caller-supplied Ref<Boolean> flags, canBeDefined and
 * canBeUndefined, which isDfaReachable reads as a pair: only defined means true, only undefined
 * means false, anything else is unknown. The set helpers write into output sets that the caller
 * provides.
 */
package com.jetbrains.php.codeInsight.dataFlow.reachingDefinition;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.PhpSwitchCaseAwareInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.dataFlow.PhpConditionDFAnalyzer;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpUndefinedFunctionInspection;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpPreviousDfaAnalyzerProcessor;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpStateArgumentInfo;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.impl.PhpReferenceImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpDFAUtil {
  private PhpDFAUtil() {
  }

  public static void union(
    final @NotNull Set<? extends CharSequence> a, final @NotNull Set<? extends CharSequence> b, final @NotNull Set<? super CharSequence> union
  ) {
    // The output set is not cleared first, so anything already in it stays.
    union.addAll(a);
    union.addAll(b);
  }

  public static void intersect(
    @NotNull Set<? extends CharSequence> a,
    @NotNull Set<? extends CharSequence> b,
    @NotNull Set<? super CharSequence> intersection,
    @NotNull Set<? super CharSequence> aMinusB
  ) {
    // Only elements of a are visited: those also in b go to intersection and the rest go to
    // aMinusB, while elements found only in b are dropped.
    for (final @NotNull CharSequence variable : a) {
      if (b.contains(variable)) {
        intersection.add(variable);
      }
      else {
        aMinusB.add(variable);
      }
    }
  }

  /**
   * Returns true only when every given collection is empty, so a call with no arguments also
   * returns true.
   */
  public static boolean isAndEmpty(@SuppressWarnings("rawtypes") Collection @NotNull ... collections) {
    for (@SuppressWarnings("rawtypes") Collection collection : collections) {
      if (!collection.isEmpty()) {
        return false;
      }
    }
    return true;
  }

  /**
   * The caller creates and initialises both flags, and the analyzer's results update them as each
   * condition is reached.
   */
  public static void performReachingDefinitions(
    @NotNull PhpInstruction instruction,
    final @NotNull Ref<Boolean> canBeDefined,
    final @NotNull Ref<Boolean> canBeUndefined,
    final @NotNull String name,
    final @NotNull PhpReachingDefinitionsDFAnalyzer dfAnalyzer
  ) {
    PhpControlFlowUtil.processPredecessorsIgnoreInitialBackEdges(
      instruction,
      false,
      new PhpSwitchCaseAwareInstructionProcessor<PhpReachingDefinitionsDFAnalyzer.Result>() {

        @Override
        protected PhpConditionDFAnalyzer<PhpReachingDefinitionsDFAnalyzer.Result> getAnalyzer() {
          return dfAnalyzer;
        }

        @Override
        protected boolean processBaseConditionInstruction(PhpConditionInstruction instruction) {
          PsiElement condition = instruction.getCondition();
          // A condition instruction with no condition element has nothing to analyze, so the walk
          // goes on past it.
          if (condition == null) return true;
          final PhpReachingDefinitionsDFAnalyzer.Result dfaResult = performDFA(instruction);
          // The result writes what the condition implies for name into the flags, and its boolean
          // is returned to the walker to decide whether to keep going.
          return dfaResult.apply(name, canBeDefined, canBeUndefined);
        }

        @Override
        public boolean shouldSkipAmbiguousPredecessors() {
          return true;
        }
      }
    );
  }

  public static void performReachingDefinition(
    @NotNull PhpInstruction instruction,
    final @NotNull Ref<Boolean> canBeDefined,
    final @NotNull Ref<Boolean> canBeUndefined,
    @NotNull PhpReachingDefinitionDFAnalyzer dfAnalyzer
  ) {
    // State-dependency checkers come from the anchor element when argument info can be built;
    // otherwise the list is empty.
    final var info = PhpStateArgumentInfo.tryCreateInfo(instruction.getAnchor(), true);
    var dependencies = (info != null) ? info.getStateDependenciesCheckers(true) : Collections.<Function<PhpInstruction, Boolean>>emptyList();

    final Ref<Boolean> write = new Ref<>(false);

    PhpControlFlowUtil.processPredecessorsIgnoreInitialBackEdges(instruction, false, new PhpSwitchCaseAwareInstructionProcessor<PhpReachingDefinitionDFAnalyzer.Result>() {

      @Override
      protected PhpConditionDFAnalyzer<PhpReachingDefinitionDFAnalyzer.Result> getAnalyzer() {
        return dfAnalyzer;
      }

      @Override
      protected boolean processBaseConditionInstruction(PhpConditionInstruction instruction) {
        PsiElement condition = instruction.getCondition();
        if (condition == null) return true;
        final PhpReachingDefinitionDFAnalyzer.Result dfaResult = performDFA(instruction);
        return dfaResult.apply(canBeDefined, canBeUndefined);
      }

      @Override
      public boolean processInstruction(PhpInstruction instruction) {
        // Reaching an instruction that may invalidate a dependency stops processing there instead
        // of handing it to the superclass, and the write flag records it.
        if (PhpPreviousDfaAnalyzerProcessor.dependenciesMayBeInvalidated(instruction, dependencies, true)) {
          write.set(true);
          return false;
        }
        return super.processInstruction(instruction);
      }

      @Override
      public boolean shouldSkipAmbiguousPredecessors() {
        return true;
      }
    });

    // An invalidating instruction widens a purely defined answer to ambiguous; e.g. defined=true,
    // undefined=false, write=true ends as defined=true, undefined=true.
    if (write.get() && canBeDefined.get() && !canBeUndefined.get()) {
      canBeUndefined.set(true);
    }
  }

  public static void processDfaReachability(
    PhpReference reference,
    Ref<Boolean> canBeDefined,
    Ref<Boolean> canBeUndefined,
    String name,
    PhpReachingDefinitionsDFAnalyzer analyzer
  ) {
    // With no instruction or a null name, nothing is walked and the flags keep the caller's
    // values.
    final PhpInstruction instruction = PhpUndefinedFunctionInspection.getInstruction(reference);
    if (instruction != null && name != null) {
      performReachingDefinitions(instruction, canBeDefined, canBeUndefined, name, analyzer);
    }
  }

  /**
   * @return 'true' if reference is reachable, 'false' if it is not, 'null' if it can't be determined.
   */
  @Nullable
  public static Boolean isDfaReachable(PhpReference reference, PhpReachingDefinitionsDFAnalyzer analyzer) {
    final Boolean res = isDfaReachable(reference, reference.getFQN(), analyzer);
    if (res != null) return res;

    // Each locally resolved element's FQN is tried next, and the first definite true is returned;
    // false or unknown answers for an element do not end the search.
    for (final PhpNamedElement element : reference.resolveLocal()) {
      if (isDfaReachable(reference, element.getFQN(), analyzer) == Boolean.TRUE) return true;
    }

    final String name = reference.getName();
    // As the last step, the plain name converted to an FQN is tried, and its answer is returned
    // even when it is null.
    if (name != null && PhpReferenceImpl.allowGlobal(reference)) {
      return isDfaReachable(reference, PhpLangUtil.toFQN(name), analyzer);
    }

    return null;
  }

  /**
   * see {@link #isDfaReachable(PhpReference, PhpReachingDefinitionsDFAnalyzer)}
   */
  @Nullable
  private static Boolean isDfaReachable(PhpReference reference, String fqn, PhpReachingDefinitionsDFAnalyzer analyzer) {
    final Ref<Boolean> canBeDefined = new Ref<>(false);
    final Ref<Boolean> canBeUndefined = new Ref<>(false);

    processDfaReachability(reference, canBeDefined, canBeUndefined, fqn, analyzer);

    // Both flags start false, so no instruction found gives null, as does both flags set (defined
    // on some paths, undefined on others).
    if (canBeDefined.get() && !canBeUndefined.get()) {
      return true;
    }
    else if (canBeUndefined.get() && !canBeDefined.get()) {
      return false;
    }
    return null;
  }
}
