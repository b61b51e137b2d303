/*
 * Finds runs of consecutive statements inside one PHP function that could be pulled out into a new
 * function, then ranks and prunes them. The constructor does all the searching once and stores the
 * kept candidates; getCandidates only filters, sorts and de-duplicates a fresh list and leaves the
 * stored one untouched. Each run has to pass size, nesting and extract-method validation checks,
 * have at most one output variable (estimated by getOutputVariablesEstimate) and stay within an
 * input-variable limit. Pruning then removes candidates that contain, or are contained in, a
 * candidate with an equal or higher score.
 */
package com.jetbrains.php.architecture.complexityMetrics.quickFixes.extractFunction;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodBlockCodeFragment;
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodCodeFragment;
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodHandler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpFunctionBlockCandidatesGenerator {
  private static final Logger LOG = Logger.getInstance(PhpFunctionBlockCandidatesGenerator.class);
  /**
   * A run of at least this many statements qualifies on length alone; shorter runs qualify only if
   * they contain a control statement.
   */
  public static final int MINIMAL_CANDIDATE_SIZE = 3;
  /**
   * The counter counts every run that passes the first four checks, but only passing runs 1 to 999
   * are turned into candidates; later ones are counted for the log and then skipped.
   */
  public static final int MAX_CANDIDATES_NUMBER = 1000;

  public final Function myFunction;
  private final Collection<PhpExtractMethodCandidate> myFragmentList;

  public Collection<PhpExtractMethodCandidate> getCandidates() {
    return getCandidates(null);
  }

  /**
   * Applies the caller's filter and the block-validity check to a copy of the stored candidates,
   * sorts it by the candidates' natural order and then prunes overlapping ones. The sort matters
   * because pruning is decided in that order.
   */
  public Collection<PhpExtractMethodCandidate> getCandidates(@Nullable Condition<? super PhpExtractMethodBlockCodeFragment> filter) {
    List<PhpExtractMethodCandidate> filteredCandidates = ContainerUtil.filter(myFragmentList, getFilterValidBlocks(filter));
    LOG.info("Candidates number after filtering: " + filteredCandidates.size());
    ContainerUtil.sort(filteredCandidates);
    return filterSimilarCandidates(filteredCandidates);
  }

  /**
   * A single pass in the given order. If the incoming candidate contains a kept one with a score
   * no higher than its own, the first such kept one is dropped, and only that one. The incoming
   * candidate is then added unless a kept one contains it with an equal or higher score. Example:
   * kept A spans 10..50 with score 5, incoming B spans 0..100 with score 7, so A is removed and B
   * is kept.
   */
  public Collection<PhpExtractMethodCandidate> filterSimilarCandidates(Collection<PhpExtractMethodCandidate> methodCandidates) {
    List<PhpExtractMethodCandidate> filteredCandidate = new ArrayList<>();
    for (PhpExtractMethodCandidate candidate : methodCandidates) {
      if (hasSimilarButWorseCandidate(filteredCandidate, candidate)) {
        filteredCandidate.remove(ContainerUtil.find(filteredCandidate, e -> candidate.getTextRange().contains(e.getTextRange()) &&
                                                                                     candidate.score() >= e.score()));
      }
      if (doesntHaveSimilarButBetterCandidate(filteredCandidate, candidate)) {
        filteredCandidate.add(candidate);
      }
    }
    return filteredCandidate;
  }

  private static boolean doesntHaveSimilarButBetterCandidate(@NotNull List<PhpExtractMethodCandidate> filteredCandidate,
                                                             @NotNull PhpExtractMethodCandidate candidate) {
    return ContainerUtil.find(filteredCandidate, e -> e.getTextRange().contains(candidate.getTextRange()) &&
                                                      e.score() >= candidate.score()) == null;
  }

  private static boolean hasSimilarButWorseCandidate(@NotNull List<PhpExtractMethodCandidate> filteredCandidate,
                                                     @NotNull PhpExtractMethodCandidate candidate) {
    return ContainerUtil.find(
      filteredCandidate, e -> candidate.getTextRange().contains(e.getTextRange()) && candidate.score() >= e.score()
    ) != null;
  }

  /**
   * Walks the PSI tree breadth-first. For each polled element it looks at the Statement children
   * of each of that element's children, queues them for deeper search, and tries every pair i <= j
   * among them as the block from statement i to statement j.
   */
  public PhpFunctionBlockCandidatesGenerator(Function function) {
    myFunction = function;
    myFragmentList = new ArrayList<>();
    int counter = 0;
    Queue<PsiElement> toProcess = new ArrayDeque<>();
    toProcess.add(function);
    while (!toProcess.isEmpty()) {
      PsiElement polledElement = toProcess.poll();
      for (PsiElement psiElement : polledElement.getChildren()) {
        List<Statement> childStatements = Arrays.stream(psiElement.getChildren())
          .filter(e -> e instanceof Statement)
          .map(e -> (Statement)e)
          .collect(Collectors.toList());
        toProcess.addAll(childStatements);
        for (int i = 0; i < childStatements.size(); i++) {
          Statement firstStatement = childStatements.get(i);
          for (int j = i; j < childStatements.size(); j++) {
            Statement lastStatement = childStatements.get(j);
            // The scope is the nearest scope-holder ancestor of the first statement. If none is
            // found, the pair is skipped.
            PhpScopeHolder scope = (PhpScopeHolder)PhpPsiUtil.getParentByCondition(firstStatement, PhpScopeHolder.INSTANCE_OF);
            if (scope != null) {
              PhpExtractMethodBlockCodeFragment blockCodeFragment = new PhpExtractMethodBlockCodeFragment(firstStatement, lastStatement, scope);
              // The cheap length and count checks come first, so validateBlockFragment, which
              // returns null for a valid block, runs only on plausible runs.
              if (isNotTooLargeCandidate(blockCodeFragment)
                  && isNotTooSmallCandidate(blockCodeFragment)
                  && isComplexEnough(childStatements, i, j)
                  && PhpExtractMethodHandler.validateBlockFragment(blockCodeFragment) == null) {
                if (++counter < MAX_CANDIDATES_NUMBER) {
                  Set<PhpPsiElement> outputVariables = getOutputVariablesEstimate(function, blockCodeFragment);
                  // The estimate stops after the second output variable, so a size below 2 means
                  // the block yields at most one value.
                  if (outputVariables.size() < 2) {
                    Set<PhpPsiElement> inputVariables = PhpExtractMethodHandler.getInputVariables(blockCodeFragment);
                    PhpExtractMethodCandidate extractMethodCandidate = new PhpExtractMethodCandidate(blockCodeFragment, inputVariables,
                                                                                                     outputVariables);
                    // The input limit is the larger of 4 and the function's parameter count. A
                    // function with 6 parameters allows 6 inputs; one with 2 parameters allows 4.
                    if (extractMethodCandidate.getInputVariables().size() <= Math.max(4, function.getParameters().length)) {
                      myFragmentList.add(extractMethodCandidate);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    LOG.info("Candidates generated: " + counter);
  }

  /**
   * Scans the whole function's control flow. It records the anchor of the first qualifying access
   * for each distinct variable name whose access lies inside the fragment and writes it, takes a
   * reference to it, unsets it, or is not a plain array read. Predefined and ignored names are
   * skipped. A name counts only if the variable is referenced, or hasReadAccess reports a read.
   * Returning false ends the scan once a second name is found, so the result holds 0, 1 or 2
   * elements.
   */
  @NotNull
  public static Set<PhpPsiElement> getOutputVariablesEstimate(@NotNull Function function,
                                                        @NotNull PhpExtractMethodCodeFragment fragment) {
    Set<CharSequence> predefinedVariables = function.getPredefinedVariables();
    LinkedHashSet<PhpPsiElement> set = new LinkedHashSet<>();
    Set<String> names = new HashSet<>();

    PhpControlFlowUtil.processFlow(function.getControlFlow(), new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        PhpPsiElement anchor = instruction.getAnchor();
        if (fragment.contains(anchor.getTextRange())) {
          PhpAccessInstruction.Access access = instruction.getAccess();
          if (access.isWrite() || access.isWriteRef() || access.isReadWrite() || access.isReadRef() || access.isUnset() ||
              !PhpWorkaroundUtil.getArrayAccess(instruction).isRead()) {
            CharSequence variableName = instruction.getVariableName();
            if (!PhpExtractMethodHandler.isIgnoredVariables(variableName, predefinedVariables) && !names.contains(variableName) &&
                (PhpControlFlowUtil.isReferenced(function, instruction) ||
                 PhpExtractMethodHandler.hasReadAccess(instruction, access, fragment))) {
              names.add(variableName.toString());
              set.add(anchor);
              if (set.size() > 1) return false;
            }
          }
        }
        return true;
      }
    });

    return set;
  }

  private boolean isNotTooLargeCandidate(PhpExtractMethodBlockCodeFragment blockCodeFragment) {
    // For a 1000-character function, a block must be shorter than 750 characters here and longer
    // than 50 in the next check.
    return blockCodeFragment.getTextRange().getLength() < myFunction.getTextRange().getLength() * 0.75;
  }

  private boolean isNotTooSmallCandidate(PhpExtractMethodBlockCodeFragment blockCodeFragment) {
    return blockCodeFragment.getTextRange().getLength() > myFunction.getTextRange().getLength() * 0.05;
  }

  /**
   * j - i + 1 is the number of statements in the run. For example, i = 2 and j = 3 gives 2
   * statements, which fall below the minimum and so need a control statement among them.
   */
  private static boolean isComplexEnough(List<Statement> block, int i, int j) {
    return (j - i + 1 >= MINIMAL_CANDIDATE_SIZE) || hasGroupStatement(block.subList(i, j + 1));
  }

  private static boolean hasGroupStatement(List<Statement> statementsToCheck) {
    return statementsToCheck.stream().anyMatch(e -> ControlStatement.INSTANCEOF.value(e));
  }

  /**
   * With a null filter only isBlockValid applies; otherwise both the caller's filter and
   * isBlockValid must accept the block.
   */
  @NotNull
  public static Condition<PhpExtractMethodBlockCodeFragment> getFilterValidBlocks(
    @Nullable Condition<? super PhpExtractMethodBlockCodeFragment> myFilter) {
    Condition<PhpExtractMethodBlockCodeFragment> filterValidBlocks;
    if (myFilter != null) {
      filterValidBlocks = Conditions.and(
        myFilter, e -> PhpExtractMethodQuickfix.isBlockValid(e));
    }
    else {
      filterValidBlocks = e -> PhpExtractMethodQuickfix.isBlockValid(e);
    }
    return filterValidBlocks;
  }
}
