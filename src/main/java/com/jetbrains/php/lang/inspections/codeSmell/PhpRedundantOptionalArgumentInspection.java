/*
 * Reports trailing optional arguments in PHP function and method calls whose values match the
 * called parameter's default, and offers a quick fix that deletes them. The visitor resolves each
 * call and checks that every target agrees on parameter count and optionality and has no variadic
 * parameter. It then keeps only the argument indexes that every target's default-value matchers
 * mark as redundant. It drops indexes the targets read implicitly through the func_get_arg usage
 * index, and registers one problem per run of consecutive indexes. Each problem carries a
 * PhpDeleteRedundantArguments fix that re-reads the argument list at apply time and deletes the
 * same index range.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.google.common.primitives.Ints;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveResult;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.type.PhpParamsInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFuncGetArgParameterIndicesUsageIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpParametersDefaultValueMatchersIndex;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import it.unimi.dsi.fastutil.ints.IntConsumer;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public final class PhpRedundantOptionalArgumentInspection extends PhpInspection {
  /**
   * Shared empty result for "no optional parameter in reach"; callers only read it, and
   * intersection builds a new set, so it must never be mutated.
   */
  private static final @NotNull IntSet EMPTY = new IntOpenHashSet();

  @Override
  public @NotNull
  PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, boolean isOnTheFly) {
    // Method calls are routed into visitPhpFunctionCall so both call kinds share one check.
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        visitPhpFunctionCall(reference);
      }

      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        super.visitPhpFunctionCall(reference);
        PsiElement[] arguments = reference.getParameters();
        // A call without arguments has nothing to remove.
        if (arguments.length == 0) return;
        // Every resolve target must agree, so ambiguous calls are handled by requiring identical
        // optionality and keeping only indexes redundant for all targets.
        List<Function> functions = StreamEx.of(reference.multiResolve(false)).map(ResolveResult::getElement).select(Function.class)
          .toList();
        // Bails out if nothing resolves, if targets differ in parameter count or optionality, or
        // if any target has fewer parameters than arguments or a variadic parameter.
        if (functions.isEmpty() || !allFunctionsHaveSameOptionalSignatures(functions, Arrays.asList(arguments)) ||
            !allFunctionsHaveMatchingSignatureToArgumentList(functions, arguments)) {
          return;
        }
        @SuppressWarnings("UnstableApiUsage") Collection<Integer> indexes = getRedundantIndexes(Arrays.asList(arguments), functions);
        if (indexes.isEmpty()) return;
        Collection<Integer>
          implicitlyUsedParameterIndices = functions.stream()
          .flatMap(PhpFuncGetArgParameterIndicesUsageIndex::implicitlyUsedParameterIndices)
          .collect(Collectors.toSet());
        // A -1 entry from the usage index ends the check with no report for this call.
        if (implicitlyUsedParameterIndices.contains(-1)) return;

        // Indexes read implicitly by the callee are subtracted, since dropping those arguments
        // would change what the callee reads.
        registerProblemsOnMonotonicIndexesRanges(arguments, Ints.toArray(ContainerUtil.subtract(indexes, implicitlyUsedParameterIndices)), holder);
      }
    };
  }

  /**
   * Expects ascending argument indexes; each maximal run of consecutive indexes becomes one
   * problem and one fix covering that whole run.
   */
  private static void registerProblemsOnMonotonicIndexesRanges(PsiElement[] arguments,
                                                               int[] indexes,
                                                               @NotNull ProblemsHolder holder) {
    // For indexes [1, 2, 4], the first pass stops at r = 1 and covers arguments 1..2, and the next
    // starts at l = 2 and covers argument 4 alone.
    for (int l = 0, r, n = indexes.length; l < n; l = r + 1) {
      // extend r over the run of consecutive indexes starting at l
      for (r = l; r < n - 1 && indexes[r + 1] == indexes[r] + 1; ++r) ;
      // Offsets are relative to the parent argument list; starting at the name identifier makes a
      // named argument's highlight include "name:".
      TextRange range =
        TextRange.create(getFirstAnchorToDelete(arguments[indexes[l]]).getTextRangeInParent().getStartOffset(),
                         arguments[indexes[r]].getTextRangeInParent().getEndOffset());
      // 0 selects the singular wording of the message and fix name, 1 the plural.
      int singleArgumentMessageChoice = l == r ? 0 : 1;
      // All arguments share one parent list, which is also what applyFix casts the descriptor's
      // start element to.
      holder.registerProblem(arguments[l].getParent(),
                             PhpBundle.message("inspection.message.redundant.argument", singleArgumentMessageChoice),
                             ProblemHighlightType.LIKE_UNUSED_SYMBOL,
                             range,
                             new PhpDeleteRedundantArguments(indexes[l], indexes[r], singleArgumentMessageChoice));
    }
  }

  /**
   * Returns, in ascending order, the argument indexes redundant for every function; an empty
   * function list would let every index pass, so callers check for that first.
   */
  @SuppressWarnings("UnstableApiUsage")
  public static Collection<Integer> getRedundantIndexes(List<PsiElement> arguments, List<Function> functions) {
    List<IntSet> allPossibleRedundantIndexes = ContainerUtil.map(functions,
                                                                 f -> getRedundantArgumentIndexes(arguments, f, ContainerUtil.newArrayList(f.getParameters())));
    return IntStream.range(0, arguments.size())
      .filter(i -> ContainerUtil.all(allPossibleRedundantIndexes, t -> t.contains(i))).boxed().collect(Collectors.toList());
  }

  /**
   * Variadic parameters or more arguments than parameters would make positional mapping to
   * parameters unreliable, so such targets disqualify the call.
   */
  private static boolean allFunctionsHaveMatchingSignatureToArgumentList(List<Function> functions, PsiElement[] arguments) {
    return ContainerUtil.all(functions, f -> {
      Parameter[] parameters = f.getParameters();
      return parameters.length >= arguments.length && ContainerUtil.find(parameters, Parameter::isVariadic) == null;
    });
  }

  /**
   * Compares every function against the first one only, which suffices because equal optionality
   * is transitive.
   */
  private static boolean allFunctionsHaveSameOptionalSignatures(List<Function> functions, List<PsiElement> arguments) {
    if (functions.isEmpty()) return false;
    Parameter[] parameters = functions.get(0).getParameters();
    return IntStream.range(1, functions.size()).allMatch(i -> haveSameOptionalSignatures(functions.get(i).getParameters(), parameters, arguments));
  }

  /**
   * Optionality is evaluated against the actual arguments, because Parameter.isOptional takes them
   * into account.
   */
  private static boolean haveSameOptionalSignatures(Parameter[] f, Parameter[] s, List<PsiElement> arguments) {
    return f.length == s.length && IntStream.range(0, f.length).noneMatch(i -> f[i].isOptional(arguments) != s[i].isOptional(arguments));
  }

  /**
   * Intersects the results of all default-value matcher maps recorded for the function, so an
   * index counts only if every matcher map agrees.
   */
  private static IntSet getRedundantArgumentIndexes(List<PsiElement> arguments, Function function,
                                                    List<Parameter> parameters) {
    int firstOptional = ContainerUtil.indexOf(parameters, parameter -> parameter.isOptional(arguments));
    // With no optional parameter, or the first one at or past the last argument, no argument can
    // be an omitted default.
    if (firstOptional < 0 || firstOptional >= arguments.size()) {
      return EMPTY;
    }
    return PhpParametersDefaultValueMatchersIndex.getParameterDefaultValuesMatchers(function).stream()
      .map(p -> getRedundantArgumentIndexes(arguments, parameters, p))
      .reduce(PhpRedundantOptionalArgumentInspection::intersection).orElseGet(IntOpenHashSet::new);
  }

  /**
   * Always returns a fresh set, leaving both inputs (including EMPTY) untouched.
   */
  private static @NotNull IntSet intersection(IntSet a1, IntSet a2) {
    IntSet res = new IntOpenHashSet();
    if (a1.isEmpty() || a2.isEmpty()) return res;
    a1.forEach((IntConsumer)i -> {
      if (a2.contains(i)) res.add(i);
    });
    return res;
  }

  /**
   * Walks the arguments left to right and keeps a set of default-matching arguments that no
   * unmatched positional argument follows.
   */
  private static @NotNull IntSet getRedundantArgumentIndexes(List<PsiElement> arguments,
                                                             List<Parameter> parameters,
                                                             Map<String, PhpParametersDefaultValueMatchersIndex.PhpParameterDefaultValueMatcher> parameterDefaultValuesMatchers) {
    IntSet res = new IntOpenHashSet();
    for (int i = 0; i < arguments.size(); ++i) {
      Parameter param = PhpParamsInspection.getMappedParam(arguments, parameters, i);
      PhpParametersDefaultValueMatchersIndex.PhpParameterDefaultValueMatcher matcher =
        param == null || !param.isOptional(arguments) ? null : parameterDefaultValuesMatchers.get(param.getName());
      if (matcher != null && matcher.matches(arguments.get(i))) {
        res.add(i);
      }
      else if (ParameterListImpl.getNameIdentifier(arguments.get(i)) == null) {
        // A non-matching positional argument must stay, and removing anything before it would
        // shift its position, so earlier candidates are discarded; for f(a, 0, 5) with defaults 0
        // and null the result is empty, while f(a, 0, null) gives {1, 2}.
        res.clear();
      }
    }
    return res;
  }

  /**
   * Named arguments are deleted from their name identifier so "name: value" goes as a whole;
   * positional ones start at the argument itself.
   */
  private static @NotNull PsiElement getFirstAnchorToDelete(@NotNull PsiElement parameter) {
    PsiElement nameIdentifier = ParameterListImpl.getNameIdentifier(parameter);
    PsiElement element = nameIdentifier != null ? nameIdentifier : parameter;
    return element;
  }

  /**
   * Deletes arguments myFirstRedundantIndex..myLastRedundantIndex inclusive, plus one adjacent
   * comma.
   */
  private static class PhpDeleteRedundantArguments implements LocalQuickFix {
    private final int myFirstRedundantIndex;
    private final int myLastRedundantIndex;
    private final @NotNull @IntentionFamilyName String myMessage;

    private PhpDeleteRedundantArguments(int firstRedundantIndex, int lastRedundantIndex, int singleArgumentMessageChoice) {
      myFirstRedundantIndex = firstRedundantIndex;
      myLastRedundantIndex = lastRedundantIndex;
      myMessage = PhpBundle.message("intention.family.name.remove.redundant.arguments", singleArgumentMessageChoice);
    }

    @Override
    public @NotNull @IntentionFamilyName String getFamilyName() {
      return myMessage;
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // Indexes are resolved against the current argument list rather than stored elements, so the
      // fix acts on the list as it is when applied.
      ParameterList list = (ParameterList)descriptor.getStartElement();
      PsiElement[] parameters = list.getParameters();
      PsiElement firstAnchorToDelete = getFirstAnchorToDelete(parameters[myFirstRedundantIndex]);
      PsiElement lastAnchorToDelete = parameters[myLastRedundantIndex];
      PsiElement prev = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(firstAnchorToDelete, true);
      PsiElement next = PhpPsiUtil.getNextSiblingIgnoreWhitespace(lastAnchorToDelete, true);

      // Prefers the comma before the range so f(a, 0) becomes f(a); when the range starts the
      // list, the following comma is taken instead, as in f(0, b) becoming f(b).
      if (PhpPsiUtil.isOfType(prev, PhpTokenTypes.opCOMMA)) {
        firstAnchorToDelete = prev;
      }
      else if (PhpPsiUtil.isOfType(next, PhpTokenTypes.opCOMMA)) {
        lastAnchorToDelete = next;
      }
      list.deleteChildRange(firstAnchorToDelete, lastAnchorToDelete);
    }
  }
}
