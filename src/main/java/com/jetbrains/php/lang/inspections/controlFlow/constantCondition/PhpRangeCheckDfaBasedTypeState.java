package com.jetbrains.php.lang.inspections.controlFlow.constantCondition;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedTypeState;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaDelegateBasedTypeState;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A fact of the form "value OP bound" that a comparison ({@code <, <=, >, >=}) establishes: the bound is an
 * integer ({@link PhpIntRangeCheckDfaBasedTypeState}) or another tracked value such as a variable, field or
 * constant ({@link PhpVariableRangeCheckDfaBasedTypeState}). The plain facts (NULL, NOT_NULL, UNKNOWN ...) are
 * the ones of {@link PhpDfaBasedTypeState}.
 */
public abstract class PhpRangeCheckDfaBasedTypeState extends PhpDfaBasedTypeState {
  /**
   * Each constant is a comparison operator; negate() maps it to its exact complement over a total
   * order.
   */
  public enum Operand {
    GREATER(">"), GREATER_EQ(">="), LOWER("<"), LOWER_EQ("<=");

    private final String myText;

    Operand(String text) {
      myText = text;
    }

    /** The operand that holds where this one does not: "not (a > b)" is "a <= b". */
    public @NotNull Operand negate() {
      return switch (this) {
        case GREATER -> LOWER_EQ;
        case GREATER_EQ -> LOWER;
        case LOWER -> GREATER_EQ;
        case LOWER_EQ -> GREATER;
      };
    }

    /**
     * GREATER and GREATER_EQ bound the value from below; two facts are only compared numerically
     * when they face the same way.
     */
    public boolean isLowerBound() {
      return this == GREATER || this == GREATER_EQ;
    }

    public boolean isStrict() {
      return this == GREATER || this == LOWER;
    }

    /**
     * Only the four ordering tokens map to an operand; equality and every other token give null,
     * so tryToCreate yields no fact.
     */
    public static @Nullable Operand fromToken(@Nullable IElementType token) {
      if (token == PhpTokenTypes.opGREATER) return GREATER;
      if (token == PhpTokenTypes.opGREATER_OR_EQUAL) return GREATER_EQ;
      if (token == PhpTokenTypes.opLESS) return LOWER;
      if (token == PhpTokenTypes.opLESS_OR_EQUAL) return LOWER_EQ;
      return null;
    }

    @Override
    public String toString() {
      return myText;
    }
  }

  public final @NotNull Operand myOperand;

  protected PhpRangeCheckDfaBasedTypeState(@NotNull String name, @NotNull Operand operand) {
    super(name);
    myOperand = operand;
  }

  /**
   * The range fact "tracked value TOKEN operand" (negated when {@code result} is false), with an integer
   * bound when the operand is an integer literal and a tracked-value bound otherwise; null when the token is
   * not a range comparison or the operand is neither.
   */
  public static @Nullable PhpRangeCheckDfaBasedTypeState tryToCreate(@Nullable PsiElement operand, @Nullable IElementType token,
                                                                     boolean result, boolean global) {
    Operand op = Operand.fromToken(token);
    if (operand == null || op == null) return null;
    // The false branch of "x < 5" gives "x >= 5", so negation happens before the bound is picked
    // and applies to both kinds of bound.
    if (!result) op = op.negate();
    // An integer literal is tried first, because integer bounds compare numerically with each
    // other while tracked-value bounds relate only when their names match.
    Integer value = PhpDfaDelegateBasedTypeState.getValue(operand);
    if (value != null) return new PhpIntRangeCheckDfaBasedTypeState(op, value);
    PhpStateArgumentInfo info = PhpStateArgumentInfo.tryCreateInfo(operand, global);
    // A bound without an argument name could never be matched by sameBound, so no fact is made for
    // it.
    return info != null && info.getArgumentName() != null ? new PhpVariableRangeCheckDfaBasedTypeState(op, info) : null;
  }

  /** value OP integer. */
  public static class PhpIntRangeCheckDfaBasedTypeState extends PhpRangeCheckDfaBasedTypeState {
    public final int myValue;

    public PhpIntRangeCheckDfaBasedTypeState(@NotNull Operand operand, int value) {
      // The name carries the operand and the bound, so "RANGE > 5" and "RANGE >= 5" stay distinct
      // facts.
      super("RANGE " + operand + " " + value, operand);
      myValue = value;
    }

    /** The inclusive integer bound: "> 5" is ">= 6", "< 5" is "<= 4". */
    public long getInclusiveBound() {
      // The bound is widened to long so that "> 2147483647" gives 2147483648 instead of wrapping
      // round to a negative int.
      return myOperand == Operand.GREATER ? (long)myValue + 1 : myOperand == Operand.LOWER ? (long)myValue - 1 : myValue;
    }

    @Override
    public boolean coveredBy(Project project, @NotNull PhpDfaBasedTypeState state, boolean checkTypes,
                             MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
      // Only facts facing the same way compare. This fact is covered when the other fact's
      // inclusive bound is at least as tight: "x > 5" gives 6, "x >= 0" gives 0, and 6 >= 0.
      if (state instanceof PhpIntRangeCheckDfaBasedTypeState other && other.myOperand.isLowerBound() == myOperand.isLowerBound()) {
        // "x >= 0" holds wherever "x > 5" holds
        return myOperand.isLowerBound() ? other.getInclusiveBound() >= getInclusiveBound()
                                        : other.getInclusiveBound() <= getInclusiveBound();
      }
      return super.coveredBy(project, state, checkTypes, skippedStates);
    }

    @Override
    public boolean excludedBy(Project project, @NotNull PhpDfaBasedTypeState state, boolean checkTypes,
                              MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
      // Opposite directions meet only where the upper inclusive bound reaches the lower one: "x >=
      // 3" and "x <= 3" both give 3 and leave 3, so they are not excluded.
      if (state instanceof PhpIntRangeCheckDfaBasedTypeState other && other.myOperand.isLowerBound() != myOperand.isLowerBound()) {
        // "x > 5" and "x < 3" leave no integer
        long lower = myOperand.isLowerBound() ? getInclusiveBound() : other.getInclusiveBound();
        long upper = myOperand.isLowerBound() ? other.getInclusiveBound() : getInclusiveBound();
        return upper < lower;
      }
      return super.excludedBy(project, state, checkTypes, skippedStates);
    }
  }

  /** value OP another tracked value (variable, field, array element, constant ...). */
  public static class PhpVariableRangeCheckDfaBasedTypeState extends PhpRangeCheckDfaBasedTypeState {
    public final @NotNull String myVariableName;
    public final @NotNull PhpStateArgumentInfo myArgumentInfo;

    public PhpVariableRangeCheckDfaBasedTypeState(@NotNull Operand operand, @NotNull PhpStateArgumentInfo argumentInfo) {
      super("RANGE " + operand + " " + argumentInfo.getArgumentName(), operand);
      myArgumentInfo = argumentInfo;
      // tryToCreate checks the name before it gets here, but a direct call with a nameless info
      // throws at this line.
      myVariableName = Objects.requireNonNull(argumentInfo.getArgumentName());
    }

    /**
     * Facts relate only when their bounds name the same tracked value under PHP variable-name
     * rules; any other pair falls through to the base class.
     */
    private boolean sameBound(@NotNull PhpDfaBasedTypeState state) {
      return state instanceof PhpVariableRangeCheckDfaBasedTypeState &&
             PhpLangUtil.equalsVariableNames(myVariableName, ((PhpVariableRangeCheckDfaBasedTypeState)state).myVariableName);
    }

    @Override
    public boolean coveredBy(Project project, @NotNull PhpDfaBasedTypeState state, boolean checkTypes,
                             MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
      if (sameBound(state)) {
        Operand other = ((PhpVariableRangeCheckDfaBasedTypeState)state).myOperand;
        // "x >= y" holds wherever "x > y" holds
        return other == myOperand || other.isLowerBound() == myOperand.isLowerBound() && other.isStrict() && !myOperand.isStrict();
      }
      return super.coveredBy(project, state, checkTypes, skippedStates);
    }

    @Override
    public boolean excludedBy(Project project, @NotNull PhpDfaBasedTypeState state, boolean checkTypes,
                              MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
      if (sameBound(state)) {
        Operand other = ((PhpVariableRangeCheckDfaBasedTypeState)state).myOperand;
        // opposite directions exclude each other unless both allow equality ("x >= y" and "x <= y")
        return other.isLowerBound() != myOperand.isLowerBound() && (other.isStrict() || myOperand.isStrict());
      }
      return super.excludedBy(project, state, checkTypes, skippedStates);
    }

    /**
     * A checker for instructions that write into an array whose own value is described by the named
     * argument (e.g. {@code $a['k'] = 1} for {@code $a}); such writes change what a state about it says.
     */
    public static @NotNull Function<PhpInstruction, Boolean> createArrayNameDependency(@Nullable PhpStateArgumentInfo info,
                                                                                      @Nullable String name,
                                                                                      @NotNull Predicate<PsiElement> elementPredicate,
                                                                                      boolean global) {
      return instruction -> {
        if (!(instruction instanceof PhpArrayAccessInstruction access) || !isWrite(access)) return false;
        // An anchor that is not an element access gives a null array, so the check answers false.
        PsiElement array = access.getAnchor() instanceof ArrayAccessExpression ? ((ArrayAccessExpression)access.getAnchor()).getValue() : null;
        // a write into a nested element changes every enclosing array too
        while (array != null) {
          // For "$a['x']['y'] = 1" this tests "$a['x']" first and then "$a", stopping at the first
          // one that passes both the predicate and the name.
          if (elementPredicate.test(array) && sameArgumentName(array, info, name, global)) return true;
          array = array instanceof ArrayAccessExpression ? ((ArrayAccessExpression)array).getValue() : null;
        }
        return false;
      };
    }

    /**
     * A checker for instructions that write a field (the named one, any one when the name is null) of the
     * object described by {@code baseInfo}.
     */
    public static @NotNull Function<PhpInstruction, Boolean> createFieldNameDependency(@Nullable PhpStateArgumentInfo baseInfo,
                                                                                      @Nullable String fieldName,
                                                                                      boolean global) {
      return instruction -> {
        if (!(instruction instanceof PhpAccessInstruction access) || !isWrite(access)) return false;
        if (!(access.getAnchor() instanceof FieldReference field)) return false;
        // A null field name matches a write to any field.
        if (fieldName != null && !fieldName.equals(field.getName())) return false;
        // A null base matches a field write on any object.
        return baseInfo == null || sameArgumentName(field.getClassReference(), baseInfo, baseInfo.getArgumentName(), global);
      };
    }

    private static boolean isWrite(@NotNull PhpAccessInstruction instruction) {
      PhpAccessInstruction.Access access = instruction.getAccess();
      // A read-write access such as "+=" and an unset both change the field, so they count as
      // writes.
      return access.isWrite() || access.isWriteRef() || access.isReadWrite() || access.isUnset();
    }

    private static boolean sameArgumentName(@Nullable PsiElement element, @Nullable PhpStateArgumentInfo info, @Nullable String name,
                                            boolean global) {
      PhpStateArgumentInfo elementInfo = PhpStateArgumentInfo.tryCreateInfo(element, global);
      if (elementInfo == null) return false;
      // An explicit name takes precedence over the info's name; when neither is present, nothing
      // matches.
      String expected = name != null ? name : info != null ? info.getArgumentName() : null;
      return expected != null && PhpLangUtil.equalsVariableNames(expected, elementInfo.getArgumentName());
    }
  }
}
