/*
 * Turns a PHP condition into a type state for one variable: the state says what holds for that
 * variable on the branch where the condition has the given result. performDFA matches the shape of
 * the condition, such as a comparison, instanceof, isset, empty, an is_* or in_array call, an
 * assignment or a bare variable. It builds the state through the helpers below and falls back to
 * the superclass analyzer when no shape matches. and() and or() join the states of two
 * sub-conditions into a composite or ambiguous state when both name the same variable, and into
 * EMPTY otherwise. The constructor flags and the two setters must be set before analysis, since
 * every performDFA call reads them.
 */
package com.jetbrains.php.codeInsight.typeInference;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Range;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.dataFlow.PhpConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.dataFlow.type.PhpTypeConditionDFAnalyzer;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.inspections.classes.PhpHierarchyChecksInspection;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpPreviousDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpRangeCheckDfaBasedTypeState;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.variable.PhpPreviousVariableDfaAnalyzerProcessor;
import com.jetbrains.php.lang.inspections.type.PhpExpressionAlwaysConstantEvaluator;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpDefine;
import com.jetbrains.php.lang.psi.elements.PhpEmpty;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpIsset;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpExcludeTypeTP;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeAnalyserVisitor;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each result pairs a variable name with a PhpDfaBasedTypeState. needToProcessElement decides
 * which PSI elements are tracked, and createState casts its element to Variable, so a subclass
 * that widens the first must also override the second.
 */
public class PhpDfaBaseStateConditionDFAnalyzer extends PhpConditionDFAnalyzer<PhpDfaBaseStateConditionDFAnalyzer
  .PhpVariableDfaState> {

  /**
   * Produced when isset() is true for a tracked variable: a not-null state wrapped as strict.
   */
  public static final PhpDfaBasedTypeState ISSET = new PhpStrictVariableDfaState(PhpRangeCheckDfaBasedTypeState.NOT_NULL);
  /**
   * Produced when empty() is false: the variable is both set and neither false nor null.
   */
  public static final PhpCompositeTypeState NOT_EMPTY_CHECK = new PhpCompositeTypeState(ISSET,
                                                                                        PhpDfaDelegateBasedTypeState.NOT_FALSE_NOT_NULL);
  /**
   * Produced when isset() is false. It holds only a name and adds no delegate checks.
   */
  public static final PhpDfaBasedTypeState NOT_ISSET = new PhpDfaBasedTypeState("NOT_ISSET");
  /**
   * An is_bool checker, used as the third part of STRICT_ALWAYS_TRUE.
   */
  public static final PhpDfaDelegateBasedTypeState.PhpNotNullByPrimitiveTypeChecker ALWAYS_BOOL =
    new PhpDfaDelegateBasedTypeState.PhpNotNullByPrimitiveTypeChecker("is_bool");
  /**
   * Used for "$x === true". It takes the name of NOT_FALSE_NOT_NULL, and its delegates are strict
   * not-false-not-null twice and an is_bool check.
   */
  public static final PhpDfaDelegateBasedTypeState STRICT_ALWAYS_TRUE =
    new PhpDfaDelegateBasedTypeState(PhpDfaDelegateBasedTypeState.NOT_FALSE_NOT_NULL.toString(),
                                     new PhpStrictVariableDfaState(PhpDfaDelegateBasedTypeState.NOT_FALSE_NOT_NULL),
                                     new PhpStrictVariableDfaState(PhpDfaDelegateBasedTypeState.NOT_FALSE_NOT_NULL),
                                     ALWAYS_BOOL);
  /**
   * The falsy branch of a tracked value: it is either null or always false. Produced for a bare
   * variable or assignment evaluated false and for "$x == null".
   */
  public static final PhpAmbiguousCompositeTypeState PROBABLY_FALSE = new PhpAmbiguousCompositeTypeState(PhpRangeCheckDfaBasedTypeState.NULL,
                                                                                                         PhpRangeCheckDfaBasedTypeState.ALWAYS_FALSE) {
    @Override
    public PhpType applyType(PhpType type) {
      // A type that is empty or unresolved, or that holds any non-extendable primitive, array or
      // plural part, is returned unchanged. Any other type, such as one made only of class types,
      // narrows to null on the falsy branch.
      if (type.isEmpty() || type.hasUnresolved() ||
          ContainerUtil.exists(type.getTypes(), t -> PhpType.isNotExtendablePrimitiveType(t) || PhpType.isArray(t) || PhpType.isPluralType(t))) {
        return type;
      }
      return PhpType.NULL;
    }
  };
  /**
   * Sentinel for a type part that has no int bounds. If any part maps to it,
   * getIntBoundRangesState returns null.
   */
  private static final PhpDfaBasedTypeState UNKNOWN_RANGE = new PhpDfaBasedTypeState("UNKNOWN RANGE");
  /**
   * Gates the steps that resolve types globally: comparing with a function call's return type, int
   * bound ranges, and constant values. It also lets negated comparisons produce primitive-type
   * states when myStopOnNegations is also set.
   */
  protected final boolean myGlobal;
  /**
   * When set, in_array and most is_* calls that evaluated false still produce states, and the
   * array-access existence check may run.
   */
  private final boolean myStopOnNegations;
  /**
   * On by default. When it is off, relational comparisons such as "$a < 10" skip range states and
   * go to the superclass.
   */
  protected boolean myTryToCreateIntRangeState = true;
  /**
   * Once set, a merge where one side is UNKNOWN gives AMBIGUOUS for the other side's variable,
   * even for a non-ambiguous and/or. There is no way to clear it.
   */
  private boolean myAmbiguousCompositeState = false;

  public PhpDfaBaseStateConditionDFAnalyzer(boolean global, boolean stopOnNegations) {
    super();
    myGlobal = global;
    myStopOnNegations = stopOnNegations;
  }

  public void setTryToCreateIntRangeState(boolean tryToCreateIntRangeState) {
    myTryToCreateIntRangeState = tryToCreateIntRangeState;
  }

  public void setAmbiguousCompositeState() {
    myAmbiguousCompositeState = true;
  }

  /**
   * Case-insensitive match on the call name against five checkers, plus any name that
   * PhpTypeConditionDFAnalyzer maps to a type. performDFA uses it to decide whether the first
   * argument gets a checker state.
   */
  public static boolean isNotNullByPrimitiveTypeCheckers(@NotNull FunctionReference condition) {
    final String name = condition.getName();
    return StringUtil.equalsIgnoreCase(name, "is_object") || StringUtil.equalsIgnoreCase(name, "is_countable") ||
           StringUtil.equalsIgnoreCase(name, "is_iterable") || StringUtil.equalsIgnoreCase(name, "is_callable") ||
           StringUtil.equalsIgnoreCase(name, "is_resource") || PhpTypeConditionDFAnalyzer.getTypeFromPrimitiveTypeChecker(name) != null;
  }

  /**
   * The first matching branch returns. A branch that builds nothing falls through to the
   * array-access existence check (result true only), then to unwrapping assignments, and last to
   * the superclass.
   */
  @Override
  public @NotNull PhpVariableDfaState performDFA(@Nullable PsiElement condition, boolean result) {
    if (condition instanceof BinaryExpression binaryExpression) {
      final IElementType operationType = binaryExpression.getOperationType();
      // The guard is tried with the operands in source order and then swapped, so "null === $x" is
      // handled like "$x === null".
      if (operationType == PhpTokenTypes.opNOT_EQUAL || operationType == PhpTokenTypes.opNOT_IDENTICAL ||
          operationType == PhpTokenTypes.opEQUAL || operationType == PhpTokenTypes.opIDENTICAL) {
        final PsiElement right = binaryExpression.getRightOperand();
        final PsiElement left = binaryExpression.getLeftOperand();

        final PhpVariableDfaState stateFromNullGuard = computeStateFromConditionalGuard(left, right, operationType, result);
        if (stateFromNullGuard != null) {
          return stateFromNullGuard;
        }
        final PhpVariableDfaState flippedStateFromNullGuard = computeStateFromConditionalGuard(right, left, operationType, result);
        if (flippedStateFromNullGuard != null) {
          return flippedStateFromNullGuard;
        }
      } else if (operationType == PhpTokenTypes.kwINSTANCEOF) {
        final PsiElement left = binaryExpression.getLeftOperand();
        if (needToProcessElement(left)) {
          final PhpDfaBasedTypeState state = getInstanceofTypeState(binaryExpression, result);
          if (state != null) {
            return createState(left, state);
          }
        }
      } else if (operationType == PhpTokenTypes.opBIT_AND || operationType == PhpTokenTypes.opBIT_OR) {
        // The superclass state is rewrapped to mark that it came from a bitwise operator. The
        // variable name is kept, even when it is the empty name of EMPTY.
        final PhpVariableDfaState state = super.performDFA(condition, result);
        return new PhpVariableDfaState(state.getVariableName(), new PhpBitLogicalOpsVariableDfaState(state.getState()));
      } else if (myTryToCreateIntRangeState && PhpRangeCheckDfaBasedTypeState.Operand.fromToken(operationType) != null) {
        // "$a < 10" (or "10 > $a") bounds the tracked value.
        final PsiElement left = binaryExpression.getLeftOperand();
        final PsiElement right = binaryExpression.getRightOperand();
        final PhpVariableDfaState rangeState = tryCreateRangeState(result, operationType, left, right);
        if (rangeState != null) {
          return rangeState;
        }
        // The operands are swapped and the operator inverted, so "10 > $a" is read as "$a < 10".
        final PhpVariableDfaState flippedRangeState =
          tryCreateRangeState(result, PhpPreviousDfaBaseStateConditionDFAnalyzer.invertNonSymmetricOperands(operationType), right, left);
        if (flippedRangeState != null) {
          return flippedRangeState;
        }
      }
    } else if (condition instanceof PhpIsset) {
      // Each isset argument gets its own state, and the states are joined with and(). Example:
      // isset($a) true gives $a ISSET. isset($a, $b) true joins two different names to EMPTY.
      // isset($a, $arr['k']) keeps $a's state, because the untracked array access yields UNKNOWN.
      // An isset with no arguments yields EMPTY.
      return StreamEx.of(((PhpIsset)condition).getVariables())
        .map(e -> createIssetDFAState(e, result))
        .reduce((s, s1) -> and(s, s1, result))
        .orElseGet(PhpDfaBaseStateConditionDFAnalyzer.this::getEmpty);
    } else if (condition instanceof FunctionReference && StringUtil.equalsIgnoreCase(((FunctionReference)condition).getName(), "is_null")) {
      final PsiElement parameter = ((FunctionReference)condition).getParameter(0);
      if (parameter instanceof PhpTypedElement) {
        // The flag is !result, so is_null true gives NULL and is_null false gives NOT_NULL. Both
        // are then marked strict.
        final PhpVariableDfaState nullState = computeNullabilityState(parameter, !result);
        if (nullState != null) {
          return updateStrict(nullState, true);
        }
      }
    }
    else if ((result || myStopOnNegations) && condition instanceof FunctionReference &&
             PhpLangUtil.equalsFunctionNames("in_array", ((FunctionReference)condition).getName())) {
      final PhpVariableDfaState inArrayState = createCompositeStateFromInArrayCall((FunctionReference)condition, result);
      if (inArrayState != null) {
        return inArrayState;
      }
    } else if (condition instanceof FunctionReference &&
               (result || myStopOnNegations &&
                          !PhpLangUtil.equalsFunctionNames(((FunctionReference)condition).getName(), "is_numeric")) &&
               isNotNullByPrimitiveTypeCheckers((FunctionReference)condition)) {
      final PsiElement parameter = ((FunctionReference)condition).getParameter(0);
      if (parameter != null && needToProcessElement(parameter)) {
        final PhpDfaBasedTypeState nullabilityState =
          createNotNullByPrimitiveTypeCheckerState(Objects.requireNonNull(((FunctionReference)condition).getName()), result);

        if (nullabilityState != null) {
          return createState(parameter, nullabilityState);
        }
      }
    } else if (condition instanceof PhpEmpty) {
      // Only the false branch of empty() is used, and only the first tracked variable among its
      // arguments gets the state. A true empty() adds nothing here.
      if (!result) {
        final PhpExpression elementToCheckType = ContainerUtil.find(((PhpEmpty)condition).getVariables(), this::needToProcessElement);
        if (elementToCheckType != null) {
          return createState(elementToCheckType, NOT_EMPTY_CHECK);
        }
      }
    } else if (needToProcessElement(condition)) {
      // A bare tracked variable used as a condition: truthy gives not-false-not-null, falsy gives
      // PROBABLY_FALSE.
      return createState(condition, result ? PhpDfaDelegateBasedTypeState.NOT_FALSE_NOT_NULL : PROBABLY_FALSE);
    }

    if (result) {
      final PhpVariableDfaState arrayAccessState = tryCreateArrayAccessExistenceCheck(condition);
      if (arrayAccessState != null) {
        return arrayAccessState;
      }
    }

    // "if ($x = f())" narrows the assigned variable. For a chain such as "$arr['k'] = $b = f()",
    // the untracked target is skipped and the loop moves into the value until it finds a tracked
    // variable. A value that is not an assignment goes to the superclass.
    while (condition instanceof AssignmentExpression) {
      final PhpPsiElement variable = ((AssignmentExpression)condition).getVariable();
      if (needToProcessElement(variable)) {
        return createState(variable, result ? PhpDfaDelegateBasedTypeState.NOT_FALSE_NOT_NULL : PROBABLY_FALSE);
      }
      condition = ((AssignmentExpression)condition).getValue();
    }
    return super.performDFA(condition, result);
  }

  @Nullable
  private PhpVariableDfaState createCompositeStateFromInArrayCall(FunctionReference condition, boolean result) {
    final PsiElement parameter = condition.getParameter(0);
    if (parameter != null && needToProcessElement(parameter)) {
      ArrayCreationExpression array = ObjectUtils.tryCast(condition.getParameter(1), ArrayCreationExpression.class);
      if (array != null) {
        boolean strict = PhpLangUtil.isTrue(condition.getParameter(2));
        PhpDfaBasedTypeState[] states = StreamEx.of(ArrayCreationExpressionImpl.children(array).stream())
          .map(PhpDfaBaseStateConditionDFAnalyzer::getArrayElement)
          .map(e -> getPrimitiveTypeCheckState(e, !result, strict)).nonNull().toArray(PhpDfaBasedTypeState.class);
        if (states.length > 0) {
          return createState(parameter, result ? new PhpAmbiguousCompositeTypeState(states) :
                                        new PhpDfaDelegateBasedTypeState("IN_ARRAY", states));
        }
      }
    }
    return null;
  }

  /**
   * A keyed element gives its value, so ['a' => 1] gives 1. Any other element gives its first PSI
   * child.
   */
  private static @Nullable PhpPsiElement getArrayElement(PhpPsiElement c) {
    return c instanceof ArrayHashElement ? ((ArrayHashElement)c).getValue() : c.getFirstPsiChild();
  }

  /**
   * A false result gives an exclusion state, and only for checkers that PhpTypeConditionDFAnalyzer
   * maps to a type. Other names give null. A true result gives the positive checker state.
   */
  public static @Nullable PhpDfaBasedTypeState createNotNullByPrimitiveTypeCheckerState(@NotNull String name, boolean result) {
    if (!result) {
      final PhpTypeConditionDFAnalyzer.PhpTypeContract contract = PhpTypeConditionDFAnalyzer.getTypeFromPrimitiveTypeChecker(name);
      return contract != null ? new PhpPrimitiveTypeExclusionState(contract.getType(), name) : null;
    } else {
      return createNotNullByPrimitiveTypeCheckerState(name);
    }
  }

  /**
   * is_array, is_callable, is_object and is_iterable map to shared constants, is_object to
   * NOT_PRIMITIVE. Any other name gets a new checker that carries that name.
   */
  public static @NotNull PhpDfaBasedTypeState createNotNullByPrimitiveTypeCheckerState(@NotNull String name) {
    if (PhpLangUtil.equalsFunctionNames("is_array", name)) {
      return PhpDfaDelegateBasedTypeState.PhpNotNullByPrimitiveTypeChecker.IS_ARRAY_CHECK;
    } else if (PhpLangUtil.equalsFunctionNames("is_callable", name)) {
      return PhpDfaDelegateBasedTypeState.PhpNotNullByPrimitiveTypeChecker.IS_CALLABLE_CHECK;
    } else if (PhpLangUtil.equalsFunctionNames("is_object", name)) {
      return PhpDfaDelegateBasedTypeState.NOT_PRIMITIVE;
    } else if (PhpLangUtil.equalsFunctionNames("is_iterable", name)) {
      return PhpDfaDelegateBasedTypeState.PhpNotNullByPrimitiveTypeChecker.IS_ITERABLE_CHECK;
    }
    return new PhpDfaDelegateBasedTypeState.PhpNotNullByPrimitiveTypeChecker(name);
  }

  /**
   * Protected so that subclasses may also build a state for a false instanceof. Here a false
   * result always gives null.
   */
  protected @Nullable PhpDfaBasedTypeState getInstanceofTypeState(BinaryExpression binaryExpression, boolean result) {
    return result ? getInstanceofTypeState(ObjectUtils.tryCast(binaryExpression.getRightOperand(), ClassReference.class)) : null;
  }

  public static @NotNull PhpDfaDelegateBasedTypeState.PhpInstanceofTypeState getInstanceofTypeState(
    @Nullable ClassReference classReference) {
    // The first two characters of the signature are dropped to get the FQN. A non-class right
    // operand gives a state with a null FQN.
    final String fqnToCheck = classReference != null ? classReference.getSignature().substring(2) : null;
    return new PhpDfaDelegateBasedTypeState.PhpInstanceofTypeState(fqnToCheck);
  }

  public @NotNull PhpVariableDfaState createState(PsiElement element, PhpDfaBasedTypeState state) {
    // The cast needs a Variable. Every caller in this class checks needToProcessElement first, so
    // the default check keeps the cast valid.
    return new PhpVariableDfaState(((Variable)element).getName(), state);
  }

  @Override
  protected @Nullable PhpVariableDfaState performDFAFromBooleanComparison(PsiElement left, PsiElement right, IElementType operationType, boolean result) {
    // Returns null for the strict-true cases that strictComparisonWithTrue detects, so the
    // superclass boolean-comparison logic never builds a state for them.
    if (strictComparisonWithTrue(right, operationType, result)) {
      return null;
    }
    return super.performDFAFromBooleanComparison(left, right, operationType, result);
  }

  /**
   * True only for === or !== against a literal true, and only when the EQUALITY_TOKENS membership
   * of the operator differs from result.
   */
  public static boolean strictComparisonWithTrue(PsiElement right, IElementType operationType, boolean result) {
    if ((operationType == PhpTokenTypes.opNOT_IDENTICAL || operationType == PhpTokenTypes.opIDENTICAL) &&
        EQUALITY_TOKENS.contains(operationType) != result &&
        PhpLangUtil.isTrue(right)) {
      return true;
    }
    return false;
  }

  /**
   * A tracked element gets ISSET or NOT_ISSET. An untracked one may still get the array-access
   * check when result is true. Otherwise EMPTY is returned, so and() keeps the other arguments'
   * states.
   */
  private PhpVariableDfaState createIssetDFAState(PsiElement elementToCheckType, boolean result) {
    if (needToProcessElement(elementToCheckType)) {
      final PhpDfaBasedTypeState nullabilityState = result ? ISSET : NOT_ISSET;
      return createState(elementToCheckType, nullabilityState);
    }
    if (result) {
      final PhpVariableDfaState arrayAccessState = tryCreateArrayAccessExistenceCheck(elementToCheckType);
      if (arrayAccessState != null) {
        return arrayAccessState;
      }
    }
    return getEmpty();
  }

  protected @Nullable PhpVariableDfaState tryCreateArrayAccessExistenceCheck(PsiElement elementToCheckType) {
    // Reduces "$a['x']['y']" to its base "$a" and marks that base as neither false nor null. The
    // hook below returns false here, so only a subclass that overrides it gets this state.
    if (myStopOnNegations && tryUnwrapArrayAccessExistenceCheck()) {
      while (elementToCheckType instanceof ArrayAccessExpression)
        elementToCheckType = ((ArrayAccessExpression)elementToCheckType).getValue();

      if (needToProcessElement(elementToCheckType)) {
        return createState(elementToCheckType, PhpDfaDelegateBasedTypeState.NOT_FALSE_NOT_NULL);
      }
    }
    return null;
  }

  protected boolean tryUnwrapArrayAccessExistenceCheck() {
    return false;
  }

  @Override
  protected PhpVariableDfaState computeStateFromConditionalGuard(PsiElement left, PsiElement right, final IElementType operationType, final boolean result) {
    // Holds for a positive equality, that is == or === true, or != or !== false. Example:
    // "get_class($x) === Foo::class" true gives $x a class-equal state for the name inferred from
    // the right side.
    if (((operationType == PhpTokenTypes.opIDENTICAL || operationType == PhpTokenTypes.opEQUAL) == result)) {
      PsiElement getClassTarget = PhpTypeConditionDFAnalyzer.getGetClassTarget(left);
      String className = needToProcessElement(getClassTarget) ? PhpTypeConditionDFAnalyzer.inferClassName(right) : null;
      if (className != null) {
        return createState(getClassTarget, new PhpClassEqualToState(className));
      }
    }
    if (!needToProcessElement(left)) {
      return super.computeStateFromConditionalGuard(left, right, operationType, result);
    }

    final boolean notEqualCheck = operationType == PhpTokenTypes.opNOT_EQUAL || operationType == PhpTokenTypes.opNOT_IDENTICAL;
    // negatedCheck means the two values are known to differ. "$x !== null" true gives true, "$x
    // === null" false gives true, and "$x == null" true gives false.
    boolean negatedCheck = notEqualCheck == result;
    boolean strict = operationType == PhpTokenTypes.opNOT_IDENTICAL || operationType == PhpTokenTypes.opIDENTICAL;

    if (PhpLangUtil.isNull(right)) {
      // Null table: "$x !== null" gives NOT_NULL, "$x != null" gives not-false-not-null (loose, so
      // false is also excluded), "$x === null" gives NULL, and "$x == null" gives PROBABLY_FALSE.
      // The state is then marked strict for ===/!==.
      final PhpDfaBasedTypeState nullabilityState = negatedCheck
                                                    ? (strict
                                                       ? PhpRangeCheckDfaBasedTypeState.NOT_NULL
                                                       : PhpDfaDelegateBasedTypeState.NOT_FALSE_NOT_NULL)
                                                    : (strict ? PhpRangeCheckDfaBasedTypeState.NULL : PROBABLY_FALSE);
      return updateStrict(createState(left, nullabilityState), strict);
    }

    if (PhpLangUtil.isFalse(right)) {
      // Only the negated forms give a state. "$x === false" falls through to the primitive-type
      // check below.
      PhpVariableDfaState state = createFalseComparisonState(left, negatedCheck, strict);
      if (state != null) {
        return state;
      }
    }

    // A positive equality always reaches this step. A negated one only does when both negations
    // and global resolution are on.
    if (!negatedCheck || (myStopOnNegations && myGlobal)) {
      if (!negatedCheck && PhpLangUtil.isTrue(right)) {
        // "$x === true" needs a bool that is true. "$x == true" only needs a truthy value.
        PhpDfaBasedTypeState state = strict ? STRICT_ALWAYS_TRUE : PhpDfaDelegateBasedTypeState.NOT_FALSE_NOT_NULL;
        return createState(left, state);
      }

      PhpDfaBasedTypeState state = getPrimitiveTypeCheckState(right, negatedCheck, strict);
      if (state != null) {
        return createState(left, state);
      }
    }
    return super.computeStateFromConditionalGuard(left, right, operationType, result);
  }

  protected @Nullable PhpVariableDfaState createFalseComparisonState(PsiElement left, boolean negatedCheck, boolean strict) {
    // "$x !== false" gives a strict NOT_FALSE. "$x != false" also rules out null and gives
    // not-false-not-null.
    if (negatedCheck) {
      final PhpDfaBasedTypeState state = strict ? PhpRangeCheckDfaBasedTypeState.NOT_FALSE : PhpDfaDelegateBasedTypeState.NOT_FALSE_NOT_NULL;
      return updateStrict(createState(left, state), strict);
    }
    return null;
  }

  /**
   * A public, overridable entry point around doGetPrimitiveTypeCheckState. in_array and the
   * comparison guard both go through it.
   */
  public @Nullable PhpDfaBasedTypeState getPrimitiveTypeCheckState(PsiElement right, boolean negatedCheck, boolean strict) {
    return doGetPrimitiveTypeCheckState(right, negatedCheck, strict);
  }

  public static @Nullable PhpDfaBasedTypeState getIntBoundRangesState(@Nullable PsiElement element, boolean global) {
    // Resolves the element's global type only in global mode. Otherwise it returns null.
    return global ? getIntBoundRangesState(PhpType.global(element)) : null;
  }

  public static @Nullable PhpDfaBasedTypeState getIntBoundRangesState(@NotNull PhpType type) {
    PhpDfaBasedTypeState state;
    // Each type part maps to a range state or to UNKNOWN_RANGE, and the set removes duplicates.
    // Two parts with the same bounds give one plain state. Two parts with different bounds give an
    // ambiguous composite of both ranges. A single part without bounds makes the whole result
    // null.
    Collection<PhpDfaBasedTypeState> states = StreamEx.of(type.getTypesWithParametrisedParts())
      .map(PhpType::getIntRangeBounds)
      .map(PhpDfaBaseStateConditionDFAnalyzer::createRangeState).toSet();
    if (!states.isEmpty() && !states.contains(UNKNOWN_RANGE)) {
      state = ContainerUtil.getOnlyItem(states);
      if (state == null) {
        state = new PhpAmbiguousCompositeTypeState(states.toArray(PhpRangeCheckDfaBasedTypeState.EMPTY_ARRAY));
      }
      return state;
    }
    return null;
  }

  private static @NotNull PhpDfaBasedTypeState createRangeState(@Nullable Range<Integer> range) {
    // A range with from 0 and to 10 becomes the pair ">= 0" and "<= 10" under the name "Range". A
    // null range gives the UNKNOWN_RANGE sentinel.
    if (range != null) {
      PhpRangeCheckDfaBasedTypeState.PhpIntRangeCheckDfaBasedTypeState lowerBound =
        new PhpRangeCheckDfaBasedTypeState.PhpIntRangeCheckDfaBasedTypeState(PhpRangeCheckDfaBasedTypeState.Operand.GREATER_EQ, range.getFrom());
      PhpRangeCheckDfaBasedTypeState.PhpIntRangeCheckDfaBasedTypeState upperBound =
        new PhpRangeCheckDfaBasedTypeState.PhpIntRangeCheckDfaBasedTypeState(PhpRangeCheckDfaBasedTypeState.Operand.LOWER_EQ, range.getTo());
      return new PhpDfaDelegateBasedTypeState("Range", lowerBound, upperBound);
    }
    return UNKNOWN_RANGE;
  }

  private @Nullable PhpDfaBasedTypeState doGetPrimitiveTypeCheckState(PsiElement right, boolean negatedCheck, boolean strict) {
    // A function call on the right side is only resolved in global mode, for a positive strict
    // comparison such as "$x === f()". The callee's return-type state is wrapped with the call.
    if (myGlobal && right instanceof FunctionReference && strict && !negatedCheck) {
      final PhpDfaBasedTypeState state = tryCreateStateFromFunctionCall(((FunctionReference)right));
      if (state != null) {
        return new PhpFunctionCallDfaState(state, ((FunctionReference)right));
      }
    }
    Pair<PhpType, PsiElement> scalar = getTypeFromIdentityCheckOnScalar(right, myGlobal);
    // Casts, concatenations and constant references still give a type but are flagged as not
    // scalar. When nothing matched, the element is null and the flag stays true.
    boolean isScalar = !(scalar.second instanceof UnaryExpression) &&
                       !(scalar.second instanceof ConcatenationExpression) &&
                       !(scalar.second instanceof ConstantReference) &&
                       !(scalar.second instanceof ClassConstantReference);

    // The right side has no literal type but still evaluates to a known constant value. It is then
    // treated as a non-scalar boolean.
    if (isScalar && scalar.first.isEmpty() &&
        PhpExpressionAlwaysConstantEvaluator.ConstantValue.fromValue(right, myGlobal) != PhpExpressionAlwaysConstantEvaluator.ConstantValue.UNKNOWN) {
      scalar = Pair.create(PhpType.BOOLEAN, right);
      isScalar = false;
    }

    // The type is mapped to is_* checker names. A type with no checker name gives null, so the
    // caller tries the superclass.
    Collection<String> primitiveTypeCheckerTypeFromName = PhpTypeConditionDFAnalyzer.getPrimitiveTypeCheckerTypeFromName(scalar.first);
    if (!primitiveTypeCheckerTypeFromName.isEmpty()) {
      return strict
             ? new PhpDfaDelegateBasedTypeState.PhpPrimitiveTypeCheckByStrictComparison(primitiveTypeCheckerTypeFromName, scalar.second,
                                                                                        negatedCheck,
                                                                                        isScalar)
             : new PhpDfaDelegateBasedTypeState.PhpPrimitiveTypeCheckByComparison(primitiveTypeCheckerTypeFromName, scalar.second,
                                                                                  negatedCheck, isScalar);
    }
    return null;
  }

  private static @Nullable PhpDfaBasedTypeState tryCreateStateFromFunctionCall(@NotNull FunctionReference right) {
    // For min and max, the range state from the arguments is tried first. If no argument yields a
    // range, the call is resolved like any other function.
    boolean isMaxCall = PhpCodeInsightUtil.isGlobalFunctionCallWithName(right, "max");
    if (isMaxCall || PhpCodeInsightUtil.isGlobalFunctionCallWithName(right, "min")) {
      PhpDfaDelegateBasedTypeState state = tryCreateStateFromMinMaxCall(right, isMaxCall);
      if (state != null) {
        return state;
      }
    }
    // A method call whose class type is ambiguous, or any callee resolved from a PhpDoc method,
    // gives null rather than a guessed return type.
    if (right instanceof MemberReference && new PhpType().add(((MemberReference)right).getClassReference()).global(right.getProject()).isAmbiguous()) {
      return null;
    }
    Collection<Function> functions = right.multiResolveStrict(Function.class);
    if (ContainerUtil.exists(functions, f -> f instanceof PhpDocMethod)) {
      return null;
    }
    // The widest declared return types of all resolved callees are joined into one union.
    PhpType type = StreamEx.of(functions).map(PhpDfaBaseStateConditionDFAnalyzer::getLargestPossibleDeclaredType).reduce(new PhpType(), PhpType::add);
    return createCompositeTypeFromReferenceResolvedType(right, type);
  }

  public static @Nullable PhpDfaBasedTypeState createCompositeTypeFromReferenceResolvedType(@NotNull PhpReference reference, PhpType type) {
    // A null-safe "?->" call may give null, so null is added to a non-empty type.
    if (!type.isEmpty() && reference instanceof MemberReference && ((MemberReference)reference).hasNullSafeDereference()) {
      type.add(PhpType.NULL);
    }
    return PhpPreviousVariableDfaAnalyzerProcessor.creteCompositeState(type.getTypes(), Stream.empty());
  }

  private static PhpType getLargestPossibleDeclaredType(Function f) {
    // A method with a tentative return type attribute, below PHP 8.1, counts as mixed.
    if (f instanceof Method && PhpHierarchyChecksInspection.hasTentativeReturnTypeAttribute((Method)f) &&
        !PhpLanguageLevel.current(f.getProject()).isAtLeast(PhpLanguageLevel.PHP810)) {
      return PhpType.MIXED;
    }
    // An abstract method without a declared type takes the union of its overriders' declared
    // types. A concrete overrider without a type stops the walk and makes the result mixed, and so
    // does an empty union.
    if (f instanceof Method && ((Method)f).isAbstract() && f.getDeclaredType().isEmpty()) {
      PhpType type = new PhpType();
      Ref<Boolean> noTypeInOverridingMethodExists = new Ref<>(false);
      PhpClassHierarchyUtils.processOverridingMethods((Method)f, (method, subClass, baseClass) -> {
        PhpType overridingType = method.getDeclaredType().global(f.getProject());
        if (overridingType.isEmpty() && !method.isAbstract()) {
          noTypeInOverridingMethodExists.set(true);
          return false;
        }
        type.add(overridingType);
        return true;
      });
      return !noTypeInOverridingMethodExists.get() && !type.isEmpty() ? type : PhpType.MIXED;
    }
    PhpType type = f.getDeclaredType().global(f.getProject());
    return type.isEmpty() ? PhpType.MIXED : type;
  }

  private static @Nullable PhpDfaDelegateBasedTypeState tryCreateStateFromMinMaxCall(@NotNull FunctionReference right, boolean isMaxCall) {
    // max() is at least each argument, and min() is at most each one. A single literal array
    // argument is read as its values. Example: max(0, $n) gives ">= 0" when tryToCreate accepts
    // the literal 0. If no argument gives a range, the result is null.
    IElementType token = isMaxCall ? PhpTokenTypes.opGREATER_OR_EQUAL : PhpTokenTypes.opLESS_OR_EQUAL;
    PsiElement[] parameters = right.getParameters();
    Stream<? extends PsiElement> arguments =
      parameters.length == 1 && parameters[0] instanceof ArrayCreationExpressionImpl ?
      ((ArrayCreationExpressionImpl)parameters[0]).values() :
      Stream.of(parameters);
    PhpRangeCheckDfaBasedTypeState[] states = StreamEx.of(arguments).map(a -> PhpRangeCheckDfaBasedTypeState.tryToCreate(a, token, true, true))
      .nonNull().toArray(PhpRangeCheckDfaBasedTypeState.class);
    return states.length > 0 ? new PhpDfaDelegateBasedTypeState((isMaxCall ? "max" : "min") + " call", states) : null;
  }

  public static Pair<PhpType, PsiElement> getTypeFromIdentityCheckOnScalar(PsiElement element, boolean global) {
    // "(int)$y" gives the cast's type. Literals, concatenations, true and false, and in global
    // mode static constant references give their global type. An array literal gives array.
    // Anything else gives an empty type with a null element.
    if (element instanceof UnaryExpression) {
      PhpType type = PhpTypeAnalyserVisitor.getCastOperationType(PsiUtilCore.getElementType(((UnaryExpression)element).getOperation()));
      if (!type.isEmpty()) {
        return Pair.create(type, element);
      }
    }
    if (element instanceof PhpExpression &&
        (element instanceof ConcatenationExpression ||
         PhpPsiUtil.isOfType(element, PhpElementTypes.SCALARS) ||
         PhpLangUtil.isTrue(element) ||
         PhpLangUtil.isFalse(element) ||
         global && isStaticConstantReference(element, true))) {
      return Pair.create(((PhpExpression)element).getGlobalType(), element);
    }
    if (element instanceof ArrayCreationExpression) {
      return Pair.create(PhpType.ARRAY, element);
    }
    return Pair.create(PhpType.EMPTY, null);
  }

  protected static boolean isStaticConstantReference(PsiElement element, boolean global) {
    // A class constant counts only when qualified by a class name, as in Foo::BAR, and not through
    // a variable. A global constant counts outside global mode, and in global mode only when none
    // of its resolutions is a define() call.
    if (element instanceof ClassConstantReference && ((ClassConstantReference)element).getClassReference() instanceof ClassReference) {
      return true;
    }
    if (element instanceof ConstantReference) {
      return !global || !ContainerUtil.exists(((ConstantReference)element).multiResolveStrict(Constant.class), PhpDefine.class::isInstance);
    }
    return false;
  }

  public static boolean nonStrictNullValue(@Nullable PsiElement element) {
    // Loose-falsy literals: the strings '' and '0', a zero number, and false.
    if (element instanceof StringLiteralExpression) {
      String contents = ((StringLiteralExpression)element).getContents();
      return contents.isEmpty() || contents.equals("0");
    }
    return isZero(element) || PhpLangUtil.isFalse(element);
  }

  public static boolean isZero(final @Nullable PsiElement element) {
    // Only the exact texts "0" and "0.0" count as zero, so "0.00" gives false.
    if (PhpPsiUtil.isOfType(element, PhpElementTypes.NUMBER)) {
      String text = element.getText();
      return text.equals("0") || text.equals("0.0");
    }
    return false;
  }

  protected static PhpVariableDfaState updateStrict(final PhpVariableDfaState state, boolean strict) {
    // Wraps the state as strict and keeps the variable name.
    return strict ? new PhpVariableDfaState(state.getVariableName(), new PhpStrictVariableDfaState(state.getState())) : state;
  }

  /**
   * Untracked elements give null, so is_null on them falls to the branches after performDFA's
   * else-if chain.
   */
  private @Nullable PhpVariableDfaState computeNullabilityState(final PsiElement elementToCheck, boolean isNotNullCheck) {
    if (!needToProcessElement(elementToCheck))
      return null;

    final PhpDfaBasedTypeState nullabilityState = isNotNullCheck ? PhpRangeCheckDfaBasedTypeState.NOT_NULL : PhpRangeCheckDfaBasedTypeState.NULL;
    return createState(elementToCheck, nullabilityState);
  }

  /**
   * The state "element OPERATION operand" (negated when result is false) for a tracked element compared
   * with an integer literal or another tracked value; null when the element is not tracked or the
   * comparison is not a range check.
   */
  public @Nullable PhpVariableDfaState tryCreateRangeState(boolean result, @Nullable IElementType operationType,
                                                           @Nullable PsiElement element, @Nullable PsiElement operand) {
    if (element == null || !needToProcessElement(element)) return null;
    PhpRangeCheckDfaBasedTypeState state = PhpRangeCheckDfaBasedTypeState.tryToCreate(operand, operationType, result, myGlobal);
    return state != null ? createState(element, state) : null;
  }

  /** The state of an element that cannot be named: it carries no information and merges with nothing. */
  protected @NotNull PhpVariableDfaState createUnknownState() {
    return PhpVariableDfaState.EMPTY;
  }

  /**
   * The hook that defines which elements are tracked. By default only plain variables are tracked,
   * so properties and array accesses are not.
   */
  protected boolean needToProcessElement(final PsiElement elementToProcess) {
    return elementToProcess instanceof Variable;
  }

  private PhpVariableDfaState merge(@NotNull PhpVariableDfaState leftOperand, @NotNull PhpVariableDfaState rightOperand,
                                    boolean ambiguousResult) {
    PhpVariableDfaState merge = mergeInner(leftOperand, rightOperand, ambiguousResult);
    // Different variables, or a result with an empty name, collapse to EMPTY, so the joined
    // condition says nothing.
    return merge != null && !StringUtil.isEmpty(merge.getVariableName()) ? merge : PhpVariableDfaState.EMPTY;
  }

  protected PhpVariableDfaState createState(PhpVariableDfaState merge, boolean ambiguousResult) {
    // In the ambiguous case the state is replaced by AMBIGUOUS and only the name is kept.
    return ambiguousResult ? new PhpVariableDfaState(merge.getVariableName(), PhpRangeCheckDfaBasedTypeState.AMBIGUOUS) : merge;
  }

  private PhpVariableDfaState mergeInner(@NotNull PhpVariableDfaState leftOperand, @NotNull PhpVariableDfaState rightOperand,
                                         boolean ambiguousResult) {
    // An UNKNOWN side adds nothing, so the other side survives, turned to AMBIGUOUS when the merge
    // is ambiguous. Example: "$x && foo()" true keeps $x's state, while "$x || foo()" true leaves
    // $x AMBIGUOUS.
    if (leftOperand.getState() == PhpRangeCheckDfaBasedTypeState.UNKNOWN) {
      return createState(rightOperand, ambiguousResult || myAmbiguousCompositeState);
    }

    if (rightOperand.getState() == PhpRangeCheckDfaBasedTypeState.UNKNOWN) {
      return createState(leftOperand, ambiguousResult || myAmbiguousCompositeState);
    }

    if (rightOperand.equals(leftOperand)) {
      return rightOperand;
    }
    // The same variable on both sides gives a composite. Example: "is_int($x) || is_string($x)"
    // true gives an ambiguous composite, because only one check needs to hold.
    if (PhpLangUtil.equalsVariableNames(leftOperand.getVariableName(), rightOperand.getVariableName())) {
      final PhpDfaBasedTypeState state =
        ambiguousResult ? new PhpAmbiguousCompositeTypeState(leftOperand.getState(), rightOperand.getState()) :
        new PhpCompositeTypeState(leftOperand.getState(), rightOperand.getState());
      return new PhpVariableDfaState(leftOperand.getVariableName(), state);
    }
    return null;
  }

  @Override
  public @NotNull PhpVariableDfaState and(@NotNull PhpVariableDfaState leftOperand, @NotNull PhpVariableDfaState rightOperand,
                                          boolean conditionResult) {
    // A false "and" only says that one of the parts failed, so that merge is ambiguous.
    return merge(leftOperand, rightOperand, !conditionResult);
  }

  @Override
  public @NotNull PhpVariableDfaState or(@NotNull PhpVariableDfaState leftOperand, @NotNull PhpVariableDfaState rightOperand,
                                         boolean conditionResult) {
    // A true "or" only says that one of the parts held, so that merge is ambiguous.
    return merge(leftOperand, rightOperand, conditionResult);
  }

  @Override
  public PhpVariableDfaState getEmpty() {
    return PhpVariableDfaState.EMPTY;
  }

  /**
   * The false branch of a typed is_* checker, such as is_int false. Each type of the checker's
   * contract is removed from the variable's type. The checker name is kept for callers that need
   * it.
   */
  public static class PhpPrimitiveTypeExclusionState extends PhpDfaBasedTypeState {
    private final PhpType myExclusionType;
    private final String myPrimitiveTypeCheckerName;

    private PhpPrimitiveTypeExclusionState(PhpType type, @NotNull String primitiveTypeCheckerName) {
      super("PRIMITIVE TYPE EXCLUSION");
      myExclusionType = type;
      myPrimitiveTypeCheckerName = primitiveTypeCheckerName;
    }

    @Override
    public PhpType applyType(PhpType type) {
      // Filtering starts from a new PhpType that holds the input's types, and each excluded
      // primitive is removed in turn.
      PhpType tmp = new PhpType().add(type);
      for (String t : myExclusionType.getTypes()) {
        tmp = tmp.filterOutIncompleteTypesAware(new PhpExcludeTypeTP.PhpPrimitiveTypeExclusion(t));
      }
      return tmp;
    }

    public String getPrimitiveTypeCheckerName() {
      return myPrimitiveTypeCheckerName;
    }
  }

  public static class PhpVariableDfaState extends PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpDfaBasedTypeState> {

    /**
     * The neutral state: an empty name with UNKNOWN. mergeInner treats UNKNOWN as "no
     * information", and merge turns an empty name into this constant.
     */
    public static final PhpVariableDfaState EMPTY = new PhpVariableDfaState("", PhpRangeCheckDfaBasedTypeState.UNKNOWN);

    public PhpVariableDfaState(CharSequence variableName, PhpDfaBasedTypeState state) {
      super(variableName, state);
    }

    @Override
    public PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpDfaBasedTypeState> copy(PhpDfaBasedTypeState state) {
      return new PhpVariableDfaState(this.getVariableName(), state);
    }
  }

  /**
   * The exact class from a get_class() comparison. Two such states with the same FQN cover each
   * other, and two with different FQNs exclude each other. All other cases use the instanceof
   * rules.
   */
  public static class PhpClassEqualToState extends PhpDfaDelegateBasedTypeState.PhpInstanceofTypeState {

    public PhpClassEqualToState(String fqn) {
      super(fqn);
    }

    private boolean iDifferentFQN(@NotNull PhpDfaBasedTypeState state) {
      // True only when both FQNs are known and differ. A null FQN never excludes.
      return myClassFqn != null && state instanceof PhpClassEqualToState && !Objects.equals(((PhpClassEqualToState)state).myClassFqn, myClassFqn);
    }

    @Override
    public boolean coveredBy(Project project, @NotNull PhpDfaBasedTypeState state, final boolean global,
                             final MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
      if (myClassFqn != null && state instanceof PhpClassEqualToState) {
        return Objects.equals(((PhpClassEqualToState)state).myClassFqn, myClassFqn);
      }
      return super.coveredBy(project, state, global, skippedStates);
    }

    @Override
    public boolean excludedBy(final Project project, @NotNull PhpDfaBasedTypeState state, final boolean global,
                              final MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
      if (iDifferentFQN(state)) {
        return true;
      }
      return super.excludedBy(project, state, global, skippedStates);
    }
  }

  /**
   * A return-type state from a strict comparison with a call, kept together with the call that
   * produced it.
   */
  public static class PhpFunctionCallDfaState extends PhpDfaBasedTypeState {

    private final @NotNull PhpDfaBasedTypeState myState;
    private final FunctionReference myCall;

    private PhpFunctionCallDfaState(@NotNull PhpDfaBasedTypeState state, @NotNull FunctionReference call) {
      super("function call " + call.getName());
      myState = state;
      myCall = call;
    }

    public FunctionReference getCall() {
      return myCall;
    }

    @Override
    public boolean coveredBy(Project project, @NotNull PhpDfaBasedTypeState state, boolean global,
                             final MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
      // Two function-call states never cover or exclude each other. Any other state is compared
      // against the wrapped return-type state.
      if (state instanceof PhpFunctionCallDfaState) {
        return false;
      }
      return myState.coveredBy(project, state, global, skippedStates);
    }

    @Override
    public boolean excludedBy(Project project, @NotNull PhpDfaBasedTypeState state, boolean global,
                              final MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
      if (state instanceof PhpFunctionCallDfaState) {
        return false;
      }
      return myState.excludedBy(project, state, global, skippedStates);
    }
  }
}
