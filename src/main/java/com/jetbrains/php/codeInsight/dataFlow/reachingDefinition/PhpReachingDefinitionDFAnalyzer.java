/*
 * Condition analyzer that tracks a single definition without a name: each Result holds three
 * flags, and the and/or hooks merge operand results with a union or an intersection depending on
 * the operator and the branch taken.
 */
package com.jetbrains.php.codeInsight.dataFlow.reachingDefinition;

import com.intellij.openapi.util.Ref;
import com.jetbrains.php.codeInsight.dataFlow.PhpConditionDFAnalyzer;

import org.jetbrains.annotations.NotNull;

public class PhpReachingDefinitionDFAnalyzer extends PhpConditionDFAnalyzer<PhpReachingDefinitionDFAnalyzer.Result> {

  public static class Result {
    /**
     * Shared instance with all flags false, returned by getEmpty; and/or also return it when both
     * operands are empty.
     */
    public static final Result EMPTY = new Result();

    private boolean myDefined = false;
    private boolean myUndefined = false;
    private boolean myMightBeUndefined = false;

    public boolean isDefined() {
      return myDefined;
    }

    public void setDefined(boolean defined) {
      myDefined = defined;
    }

    public boolean isUndefined() {
      return myUndefined;
    }

    public void setUndefined(boolean undefined) {
      myUndefined = undefined;
    }

    public void setMightBeUndefined(boolean mightBeUndefined) {
      myMightBeUndefined = mightBeUndefined;
    }

    /**
     * Copies the flags into the walker's Refs: a defined or undefined result settles the answer
     * and returns false, while a result with neither returns true so the walk continues, setting
     * both Refs when mightBeUndefined is set.
     */
    public boolean apply(@NotNull Ref<Boolean> canBeDefined, @NotNull Ref<Boolean> canBeUndefined) {
      if (myDefined) {
        canBeDefined.set(true);
        return false;
      }
      else if (myUndefined) {
        canBeUndefined.set(true);
        if (myMightBeUndefined) {
          canBeDefined.set(true);
        }
        return false;
      }
      else {
        if (myMightBeUndefined) {
          canBeUndefined.set(true);
          canBeDefined.set(true);
        }
        return true;
      }
    }

    public boolean isEmpty() {
      return !(myDefined || myUndefined || myMightBeUndefined);
    }
  }

  @NotNull
  private static Result union(@NotNull Result leftOperand, @NotNull Result rightOperand) {
    Result result = new Result();

    result.setDefined(leftOperand.isDefined() || rightOperand.isDefined());
    result.setUndefined(leftOperand.isUndefined() || rightOperand.isUndefined());
    // mightBeUndefined follows whether either side is defined, in both union and intersection;
    // e.g. intersecting a defined side with a side that is not defined gives defined=false,
    // mightBeUndefined=true, which apply turns into both Refs set.
    result.setMightBeUndefined(leftOperand.isDefined() || rightOperand.isDefined());

    return result;
  }

  @NotNull
  private static Result intersection(@NotNull Result leftOperand, @NotNull Result rightOperand) {
    Result result = new Result();

    result.setDefined(leftOperand.isDefined() && rightOperand.isDefined());
    result.setUndefined(leftOperand.isUndefined() && rightOperand.isUndefined());
    result.setMightBeUndefined(leftOperand.isDefined() || rightOperand.isDefined());

    return result;
  }

  @Override
  @NotNull
  public Result and(@NotNull Result leftOperand, @NotNull Result rightOperand, boolean conditionResult) {
    if (leftOperand.isEmpty() && rightOperand.isEmpty()) {
      return getEmpty();
    }
    // A true branch of && combines with union and a false branch with intersection; or() uses the
    // reverse.
    if (conditionResult) {
      return union(leftOperand, rightOperand);
    }
    else {
      return intersection(leftOperand, rightOperand);
    }
  }

  @Override
  @NotNull
  public Result or(@NotNull Result leftOperand, @NotNull Result rightOperand, boolean conditionResult) {
    if (leftOperand.isEmpty() && rightOperand.isEmpty()) {
      return getEmpty();
    }
    if (conditionResult) {
      return intersection(leftOperand, rightOperand);
    }
    else {
      return union(leftOperand, rightOperand);
    }
  }

  @Override
  public Result getEmpty() {
    return Result.EMPTY;
  }
}
