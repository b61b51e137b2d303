/*
 * Tracks, for each variable name, whether it is defined, undefined, or possibly either, and merges
 * these facts across the operands of PHP conditions. Result keeps four name sets that subclasses
 * fill through addDefined and addUndefined. The and and or methods combine two operand Results by
 * union or by intersection, depending on whether the branch being modelled is the true or the
 * false outcome. Callers then query one name at a time through Result.apply.
 */
package com.jetbrains.php.codeInsight.dataFlow.reachingDefinition;

import com.intellij.codeInsight.dataflow.SetUtil;
import com.intellij.openapi.util.Ref;
import com.jetbrains.php.codeInsight.dataFlow.PhpConditionDFAnalyzer;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Computes definition of variables based on data flow.
 */
public abstract class PhpReachingDefinitionsDFAnalyzer extends PhpConditionDFAnalyzer<PhpReachingDefinitionsDFAnalyzer.Result> {
  /**
   * Holds the facts one operand contributes. The outer analyzer reads and writes the private sets
   * directly while merging.
   */
  public static class Result {
    /**
     * Shared by every getEmpty call, so names must never be added to this instance.
     */
    public static final Result EMPTY = new Result();

    /**
     * The two exact sets take priority over the two "might be" sets in apply.
     */
    private final Set<CharSequence> myDefined = new HashSet<>();
    private final Set<CharSequence> myMightBeDefined = new HashSet<>();
    private final Set<CharSequence> myUndefined = new HashSet<>();
    private final Set<CharSequence> myMightBeUndefined = new HashSet<>();

    public void addDefined(@NotNull CharSequence name) {
      myDefined.add(name);
    }

    public void addUndefined(@NotNull CharSequence name) {
      myUndefined.add(name);
    }

    @NotNull
    private Set<CharSequence> getDefined() {
      return myDefined;
    }

    @NotNull
    private Set<CharSequence> getUndefined() {
      return myUndefined;
    }

    @NotNull
    private Set<CharSequence> getMightBeDefined() {
      return myMightBeDefined;
    }

    @NotNull
    private Set<CharSequence> getMightBeUndefined() {
      return myMightBeUndefined;
    }

    /**
     * @return false if the name is definitely defined or definitely undefined here, true otherwise
     */
    public boolean apply(@NotNull CharSequence name, @NotNull Ref<Boolean> canBeDefined, @NotNull Ref<Boolean> canBeUndefined) {
      // Checked first, so a name that is in both exact sets is reported only as defined.
      if (getDefined().contains(name)) {
        canBeDefined.set(true);
        return false;
      }
      else if (getUndefined().contains(name)) {
        canBeUndefined.set(true);
        return false;
      }
      else {
        if (getMightBeDefined().contains(name)) {
          canBeDefined.set(true);
        }
        if (getMightBeUndefined().contains(name)) {
          canBeUndefined.set(true);
        }
      }
      return true;
    }
  }

  @Override
  @NotNull
  public final Result and(@NotNull final Result leftOperand, @NotNull final Result rightOperand, boolean conditionResult) {
    // On the true branch of an and, facts from both operands apply, so they are merged by union.
    // On the false branch, only facts shared by both operands are kept.
    return conditionResult ? union(leftOperand, rightOperand) : intersection(leftOperand, rightOperand);
  }

  @Override
  @NotNull
  public final Result or(@NotNull final Result leftOperand, @NotNull final Result rightOperand, boolean conditionResult) {
    // Mirror of and: a true or only guarantees the facts common to both operands, while a false or
    // keeps the facts of both.
    return conditionResult ? intersection(leftOperand, rightOperand) : union(leftOperand, rightOperand);
  }

  @NotNull
  private Result union(@NotNull final Result leftOperand, @NotNull final Result rightOperand) {
    final Set<CharSequence> leftDefined = leftOperand.getDefined();
    final Set<CharSequence> leftMightBeDefined = leftOperand.getMightBeDefined();
    final Set<CharSequence> leftUndefined = leftOperand.getUndefined();
    final Set<CharSequence> leftMightBeUndefined = leftOperand.getMightBeUndefined();

    final Set<CharSequence> rightDefined = rightOperand.getDefined();
    final Set<CharSequence> rightMightBeDefined = rightOperand.getMightBeDefined();
    final Set<CharSequence> rightUndefined = rightOperand.getUndefined();
    final Set<CharSequence> rightMightBeUndefined = rightOperand.getMightBeUndefined();

    // Both operands must be empty to short-circuit, because union with one non-empty side still
    // carries that side's facts.
    if (PhpDFAUtil.isAndEmpty(leftDefined, leftMightBeDefined, leftUndefined, leftMightBeUndefined) &&
        PhpDFAUtil.isAndEmpty(rightDefined, rightMightBeDefined, rightUndefined, rightMightBeUndefined)) {
      return getEmpty();
    }

    final Result result = new Result();

    // Each of the four sets is merged separately into the fresh Result, so neither operand is
    // changed.
    PhpDFAUtil.union(leftDefined, rightDefined, result.getDefined());
    PhpDFAUtil.union(leftMightBeDefined, rightMightBeDefined, result.getMightBeDefined());
    PhpDFAUtil.union(leftUndefined, rightUndefined, result.getUndefined());
    PhpDFAUtil.union(leftMightBeUndefined, rightMightBeUndefined, result.getMightBeUndefined());

    return result;
  }

  @NotNull
  private Result intersection(@NotNull final Result leftOperand, @NotNull final Result rightOperand) {
    final Set<CharSequence> leftDefined = leftOperand.getDefined();
    final Set<CharSequence> leftMightBeDefined = leftOperand.getMightBeDefined();
    final Set<CharSequence> leftUndefined = leftOperand.getUndefined();
    final Set<CharSequence> leftMightBeUndefined = leftOperand.getMightBeUndefined();

    final Set<CharSequence> rightDefined = rightOperand.getDefined();
    final Set<CharSequence> rightMightBeDefined = rightOperand.getMightBeDefined();
    final Set<CharSequence> rightUndefined = rightOperand.getUndefined();
    final Set<CharSequence> rightMightBeUndefined = rightOperand.getMightBeUndefined();

    // Either side being empty is enough here, since intersecting with an empty operand leaves
    // nothing.
    if (PhpDFAUtil.isAndEmpty(leftDefined, leftMightBeDefined, leftUndefined, leftMightBeUndefined) ||
        PhpDFAUtil.isAndEmpty(rightDefined, rightMightBeDefined, rightUndefined, rightMightBeUndefined)) {
      return getEmpty();
    }
    Result result = new Result();

    PhpDFAUtil.intersect(leftDefined, rightDefined, result.getDefined(), result.getMightBeDefined());
    // Each pair is passed in both orders, so whatever either side alone contributes to the result
    // sets is gathered symmetrically.
    PhpDFAUtil.intersect(rightDefined, leftDefined, result.getDefined(), result.getMightBeDefined());
    PhpDFAUtil.intersect(leftUndefined, rightUndefined, result.getUndefined(), result.getMightBeUndefined());
    PhpDFAUtil.intersect(rightUndefined, leftUndefined, result.getUndefined(), result.getMightBeUndefined());
    // Names undefined on both sides are added to the result as definitely undefined.
    result.getUndefined().addAll(SetUtil.intersect(leftUndefined, rightUndefined));

    return result;
  }

  @Override
  public final Result getEmpty() {
    return Result.EMPTY;
  }
}
