/*
 * Defines data-flow type states whose behaviour comes from an ordered array of delegate states.
 * applyType passes the type through every delegate in turn and then through a final hook.
 * coveredBy and excludedBy answer true when the base rule or any single delegate does. Nested
 * subclasses model instanceof checks, loose and strict comparisons with an operand, and primitive
 * checker calls such as is_array. They add their own coverage and exclusion rules based on class
 * hierarchy, operand equality, negation and PHP language level, sometimes through a temporary
 * composite of range checks.
 */
package com.jetbrains.php.codeInsight.typeInference;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpIndexImpl;
import com.jetbrains.php.codeInsight.dataFlow.type.PhpTypeConditionDFAnalyzer;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpCodeValidationUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpPreviousDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpRangeCheckDfaBasedTypeState;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpStateArgumentInfo;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpStateWithArgumentInfo;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpExcludeTypeTP;
import com.jetbrains.php.lang.psi.resolve.types.PhpOnlyArrayFilterTypeProvider;
import com.jetbrains.php.lang.psi.resolve.types.PhpOptionalCompletionTP;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.util.PhpStringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses add a last narrowing step by overriding applyTypeAfterDelegates, which runs after
 * every delegate has been applied.
 */
public class PhpDfaDelegateBasedTypeState extends PhpDfaBasedTypeState {

  /**
   * Narrows like NOT_NULL and then removes scalar primitive types from the result.
   */
  public static final PhpDfaBasedTypeState NOT_PRIMITIVE = new PhpDfaDelegateBasedTypeState("NOT_PRIMITIVE", NOT_NULL) {
    @Override
    public @NotNull PhpType applyTypeAfterDelegates(@NotNull PhpType type) {
      return type.filterScalarPrimitives();
    }

    @Override
    public boolean excludedBy(Project project,
                              @NotNull PhpDfaBasedTypeState state,
                              boolean global,
                              MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
      // A primitive checker that holds implies a scalar value, so it excludes this state.
      // is_object, is_callable and is_countable are exempt because each can be true for an object.
      if (state instanceof PhpNotNullByPrimitiveTypeChecker check) {
        String name = check.getPrimitiveTypeCheckerName();
        // TODO: improve `not_primitive` and remove all exceptions
        if (!"is_object".equals(name) && !"is_callable".equals(name) && !"is_countable".equals(name)) {
          return true;
        }
      }
      return super.excludedBy(project, state, global, skippedStates);
    }
  };

  /**
   * Applies NOT_FALSE first and then NOT_NULL, so the type loses both false and null.
   */
  public static final PhpDfaBasedTypeState NOT_FALSE_NOT_NULL = new PhpDfaDelegateBasedTypeState("NOT_FALSE_NOT_NULL", NOT_FALSE, NOT_NULL);

  /**
   * Stored exactly as passed through the varargs constructor. Order matters, because each
   * delegate's applyType receives the result of the one before it.
   */
  protected final PhpDfaBasedTypeState @NotNull [] myDelegates;

  public PhpDfaDelegateBasedTypeState(@NotNull String name, PhpDfaBasedTypeState... delegates) {
    super(name);
    myDelegates = delegates;
  }

  @Override
  public @NotNull PhpType applyType(@NotNull PhpType type) {
    return applyType(type, myDelegates);
  }

  /**
   * Subclasses can pass a filtered delegate array here. Example: for NOT_FALSE_NOT_NULL the type
   * goes through NOT_FALSE.applyType, then NOT_NULL.applyType, then the identity hook.
   */
  protected @NotNull PhpType applyType(@NotNull PhpType type, PhpDfaBasedTypeState @NotNull [] delegates) {
    for (PhpDfaBasedTypeState delegate : delegates) {
      type = delegate.applyType(type);
    }
    return applyTypeAfterDelegates(type);
  }

  @Override
  public boolean coveredBy(Project project, @NotNull PhpDfaBasedTypeState state, boolean global,
                           MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
    // Delegates are asked through the shorter coveredBy overload, so the skippedStates map is not
    // handed down to them.
    return super.coveredBy(project, state, global, skippedStates) ||
           ContainerUtil.exists(myDelegates, it -> it.coveredBy(project, state, global));
  }

  @Override
  public boolean excludedBy(Project project,
                            @NotNull PhpDfaBasedTypeState state,
                            boolean global,
                            MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
    // This state implies all of its delegates, so contradicting any one of them is enough to
    // contradict the whole state.
    return super.excludedBy(project, state, global, skippedStates) ||
           ContainerUtil.exists(myDelegates, it -> it.excludedBy(project, state, global));
  }

  protected @NotNull PhpType applyTypeAfterDelegates(@NotNull PhpType type) {
    return type;
  }

  /**
   * Parses only elements of type NUMBER, using Integer.parseInt. A hex literal such as 0x10, a
   * float such as 1.5, or a value above the int range such as 3000000000 throws
   * NumberFormatException and yields null, as does any non-number element.
   */
  public static @Nullable Integer getValue(PsiElement operand) {
    if (PhpPsiUtil.isOfType(operand, PhpElementTypes.NUMBER)) {
      try {
        return Integer.parseInt(operand.getText());
      }
      catch (NumberFormatException e) {
        return null;
      }
    }
    return null;
  }

  /**
   * Used by strict comparisons to look inside PhpExhaustiveDelegateState instances one delegate at
   * a time.
   */
  public Stream<PhpDfaBasedTypeState> delegates() {
    return Arrays.stream(myDelegates);
  }


  /**
   * By default implies that the value is neither false, null nor primitive, and narrows the type
   * to the checked class.
   */
  public static class PhpInstanceofTypeState extends PhpDfaDelegateBasedTypeState {
    /**
     * When null, no class narrowing happens and all hierarchy-based coverage and exclusion rules
     * are skipped.
     */
    protected final @Nullable String myClassFqn;

    public PhpInstanceofTypeState(@Nullable String fqn) {
      this(fqn, NOT_FALSE_NOT_NULL, NOT_PRIMITIVE);
    }

    protected PhpInstanceofTypeState(@Nullable String fqn, PhpDfaBasedTypeState... states) {
      super("NOT_NULL_BY_INSTANCEOF: " + fqn, states);
      myClassFqn = fqn;
    }

    @Override
    public boolean is(PhpDfaBasedTypeState state) {
      // Two instanceof states for the same class count as the same state, whatever their delegates
      // are.
      return super.is(state) ||
             state instanceof PhpInstanceofTypeState && sameInstanceofArgument((PhpInstanceofTypeState)state);
    }

    private boolean sameInstanceofArgument(PhpInstanceofTypeState state) {
      return PhpLangUtil.equalsClassNames(myClassFqn, state.myClassFqn);
    }

    @Override
    public boolean excludedBy(Project project,
                              @NotNull PhpDfaBasedTypeState state,
                              boolean global,
                              MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
      // Hierarchy rules run only in global analysis. Otherwise only the delegate-based base rule
      // applies.
      if (global) {
        if (state instanceof PhpPreviousDfaBaseStateConditionDFAnalyzer.PhpNotInstanceofTypeState check) {
          // "instanceof A" is excluded by "not instanceof B" when A is covered by B. Example:
          // instanceof Child against !instanceof Parent, where Child extends Parent.
          return coveredBy(project, check.myState, true);
        }
        if (state instanceof PhpInstanceofTypeState) {
          final String otherClassFQN = ((PhpInstanceofTypeState)state).myClassFqn;
          // Neither class converts into the other, so the two are unrelated in the hierarchy.
          if (myClassFqn != null && otherClassFQN != null &&
              !convertibleFrom(project, myClassFqn, otherClassFQN) && !convertibleFrom(project, otherClassFQN, myClassFqn)) {
            PhpIndex index = PhpIndex.getInstance(project);
            Collection<PhpClass> myClasses = index.getAnyByFQN(myClassFqn);
            Collection<PhpClass> otherClasses = index.getAnyByFQN(otherClassFQN);
            // Both names must resolve, and neither may be an interface. A PHP object has one class
            // chain but can implement any interfaces, so only two unrelated concrete classes are
            // mutually exclusive. If either lookup is empty, nothing is concluded.
            if (!myClasses.isEmpty() && !ContainerUtil.exists(myClasses, PhpClass::isInterface) &&
                !otherClasses.isEmpty() && !ContainerUtil.exists(otherClasses, PhpClass::isInterface)) {
              return true;
            }
          }
        }
      }
      return super.excludedBy(project, state, global, skippedStates);
    }

    @Override
    public boolean coveredBy(Project project, @NotNull PhpDfaBasedTypeState state, boolean global,
                             MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
      if (global) {
        if (state instanceof PhpPreviousDfaBaseStateConditionDFAnalyzer.PhpNotInstanceofTypeState check) {
          // "instanceof A" implies "not instanceof B" exactly when the two instanceof checks
          // exclude each other.
          return excludedBy(project, check.myState, true);
        }
        if (state instanceof PhpInstanceofTypeState) {
          // An exact class equality is never implied by instanceof, even for the same name,
          // because subclasses also pass instanceof.
          if (state instanceof PhpDfaBaseStateConditionDFAnalyzer.PhpClassEqualToState) {
            return false;
          }
          else
            if (myClassFqn != null && ((PhpInstanceofTypeState)state).myClassFqn != null &&
                     convertibleFrom(project, myClassFqn, ((PhpInstanceofTypeState)state).myClassFqn)) {
            return true;
          }
        }
      }
      return super.coveredBy(project, state, global, skippedStates);
    }

    /**
     * Asks whether otherClassFQN's type accepts myClassFQN's type, using the project index. In
     * other words, whether the first class can be used where the second one is expected.
     */
    private static boolean convertibleFrom(Project project, String myClassFQN, String otherClassFQN) {
      PhpType followingType = new PhpType().add(otherClassFQN);
      PhpType myType = new PhpType().add(myClassFQN);
      return followingType.isConvertibleFrom(myType, PhpIndex.getInstance(project));
    }

    @Override
    protected @NotNull PhpType applyTypeAfterDelegates(@NotNull PhpType type) {
      // Drops mixed, merges in the class, keeps object types, and filters out types that
      // PhpTypesOutsideClassHierarchyExclusion rejects for this class.
      final PhpType t = super.applyTypeAfterDelegates(type).filterMixed();
      return (myClassFqn != null)
             ? new PhpType().add(t).add(myClassFqn).filterObject().filterOutIncompleteTypesAware(new PhpExcludeTypeTP.PhpTypesOutsideClassHierarchyExclusion(myClassFqn))
             : t;
    }
  }

  /**
   * A loose == or != comparison of a value with an operand. Its delegates describe what the
   * comparison implies about the value's nullability.
   */
  public static class PhpPrimitiveTypeCheckByComparison extends PhpDfaDelegateBasedTypeState implements PhpIntCapableComparisonState, PhpStateWithArgumentInfo {

    private static final PhpDfaBasedTypeState[] EMPTY_STATES = EMPTY_ARRAY;
    /**
     * Checker names are compared only as a whole collection, through isSameType.
     */
    private final Collection<String> myPrimitiveTypeCheckerTypeFromName;
    private final @NotNull PsiElement myComparisonOperand;
    private final boolean myNegatedCheck;
    /**
     * Not used in this class's own logic. It is only forwarded when the class builds its strict
     * counterpart or a non-negated copy of itself.
     */
    private final boolean myIsScalar;

    public PhpPrimitiveTypeCheckByComparison(Collection<String> primitiveTypeCheckerName,
                                             @NotNull PsiElement comparisonOperand,
                                             boolean negatedCheck,
                                             boolean isScalar) {
      // The name embeds the operand text. The delegates are fixed once at construction from the
      // operand and the negation flag.
      super("COMPARISON OPERAND " + comparisonOperand.getText(), getDelegates(comparisonOperand, negatedCheck));
      myPrimitiveTypeCheckerTypeFromName = primitiveTypeCheckerName;
      myComparisonOperand = comparisonOperand;
      myNegatedCheck = negatedCheck;
      myIsScalar = isScalar;
    }

    public PsiElement getComparisonOperand() {
      return myComparisonOperand;
    }

    public boolean operandIsWeaklyNull() {
      // True for a 0 literal or an empty string literal.
      return PhpDfaBaseStateConditionDFAnalyzer.isZero(myComparisonOperand) || isEmptyString(myComparisonOperand);
    }

    public PhpDfaBasedTypeState createStrict() {
      // The strict state builds a fresh loose comparison from the same data and keeps it as one of
      // its delegates.
      return new PhpPrimitiveTypeCheckByStrictComparison(myPrimitiveTypeCheckerTypeFromName, myComparisonOperand, myNegatedCheck, myIsScalar);
    }

    @Override
    public Collection<PhpStateArgumentInfo> getInfo(boolean global) {
      return unwrapInfos(myComparisonOperand, global);
    }

    public static @NotNull List<PhpStateArgumentInfo> unwrapInfos(@NotNull PsiElement comparisonOperand, boolean global) {
      // Collects argument info from the PhpPsiElement nodes found by findChildrenNonStrict. Nodes
      // with no info are dropped, so the list can be empty.
      var res = PhpPsiUtil.findChildrenNonStrict(comparisonOperand, PhpPsiElement.class)
        .stream()
        .map(child -> PhpStateArgumentInfo.tryCreateInfo(child, global))
        .filter(Objects::nonNull)
        .collect(Collectors.toList());
      return res;
    }

    private static PhpDfaBasedTypeState[] getDelegates(PsiElement comparisonOperand, boolean negatedCheck) {
      // Because && binds tighter than ||, the condition reads as (not scalar, not true, not false)
      // or an array literal. Array literals therefore always give no delegates.
      if (!PhpPsiUtil.isOfType(comparisonOperand, PhpElementTypes.SCALARS) && !PhpLangUtil.isTrue(comparisonOperand) &&
          !PhpLangUtil.isFalse(comparisonOperand) || comparisonOperand instanceof ArrayCreationExpression) {
        // Non-scalar operands give no delegates
        return EMPTY_STATES;
      }
      else if (comparisonOperand instanceof StringLiteralExpression) {
        String contents = ((StringLiteralExpression)comparisonOperand).getContents();
        // The strings "0" and "0.0", and every negated string comparison, give no delegates.
        // Otherwise an empty string is treated as weakly null and any other string as numeric,
        // depending on language level.
        if (contents.equals("0") || contents.equals("0.0") || negatedCheck) {
          return EMPTY_STATES;
        }
        boolean emptyString = contents.isEmpty();
        return getNullabilityForNumericOperand(comparisonOperand, emptyString);
      }
      else if (!negatedCheck && PhpDfaBaseStateConditionDFAnalyzer.isZero(comparisonOperand)) {
        final PhpDfaBasedTypeState[] states = getNullabilityForNumericOperand(comparisonOperand, true);
        return new PhpDfaBasedTypeState[]{new PhpAmbiguousCompositeTypeState(ArrayUtil.append(states, new PhpDfaBasedTypeState("dummy")))};
      }
      else if (PhpDfaBaseStateConditionDFAnalyzer.nonStrictNullValue(comparisonOperand) || negatedCheck) {
        if (PhpLangUtil.isFalse(comparisonOperand)) {
          return new PhpDfaBasedTypeState[]{getNullabilityForNonStrictOperand(negatedCheck)};
        }
        else if (PhpLangUtil.isTrue(comparisonOperand)) {
          return new PhpDfaBasedTypeState[]{getNullabilityForNonStrictOperand(!negatedCheck)};
        }
        else {
          return EMPTY_STATES;
        }
      }
      else {
        // todo: make one type contract state instead of composite one
        return new PhpDfaBasedTypeState[]{PhpNullabilityByPrimitiveTypeCheck.NOT_NULL, new PhpDfaBasedTypeState("ambiguous")};
      }
    }

    private static @NotNull PhpDfaBasedTypeState getNullabilityForNonStrictOperand(boolean negatedCheck) {
      // The true branch is used for x != false and x == true. The false branch is used for x ==
      // false and x != true.
      final var r = negatedCheck ? NOT_FALSE_NOT_NULL : PhpDfaBaseStateConditionDFAnalyzer.PROBABLY_FALSE;
      return r;
    }

    private static PhpDfaBasedTypeState[] getNullabilityForNumericOperand(PsiElement operand, boolean weaklyConvertibleToNull) {
      PhpDfaBasedTypeState ambiguousNumericOperandNullability =
        weaklyConvertibleToNull ? PhpNullabilityByPrimitiveTypeCheck.NULL : PhpNullabilityByPrimitiveTypeCheck.NOT_NULL;
      final PhpLanguageLevel languageLevel = PhpLanguageLevel.current(operand.getProject());
      // Returns the state only when weaklyConvertibleToNull differs from "at least PHP 8".
      // Example: "" before PHP 8 (true vs false) gives [NULL], and "" on PHP 8 gives nothing.
      // "abc" before PHP 8 gives nothing, and "abc" on PHP 8 (false vs true) gives [NOT_NULL].
      return weaklyConvertibleToNull != languageLevel.isAtLeast(PhpLanguageLevel.PHP800)
             ? new PhpDfaBasedTypeState[]{ambiguousNumericOperandNullability}
             : EMPTY_STATES;
    }

    @Override
    public boolean coveredBy(Project project,
                             @NotNull PhpDfaBasedTypeState state,
                             boolean global,
                             MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
      // Equality with a number is tried first as a ">=" and "<=" pair, against range-check states.
      final PhpDfaDelegateBasedTypeState delegate = createRangeDelegate(this, state, myComparisonOperand);
      if (delegate != null && delegate.coveredBy(project, state, global)) {
        return true;
      }
      if (state instanceof PhpPrimitiveTypeCheckByComparison) {

        if (((PhpPrimitiveTypeCheckByComparison)state).myNegatedCheck == myNegatedCheck) {
          // The operand must be free of side effects; otherwise two textually equal operands such
          // as a call could evaluate differently.
          if (areOperandsEquivalent(((PhpPrimitiveTypeCheckByComparison)state).myComparisonOperand, myComparisonOperand) &&
              !PhpSideEffectDetector.canContainSideEffect(myComparisonOperand, global)) {
            // same check
            return true;
          }
          if (!myNegatedCheck &&
              isEmptyString(myComparisonOperand) &&
              PhpDfaBaseStateConditionDFAnalyzer.isZero(((PhpPrimitiveTypeCheckByComparison)state).myComparisonOperand) &&
              !PhpLanguageLevel.current(project).isAtLeast(PhpLanguageLevel.PHP800)) {
            // "" == 0 is false in php8, otherwise it's true
            return true;
          }
          if (myNegatedCheck &&
              PhpDfaBaseStateConditionDFAnalyzer.isZero(myComparisonOperand) &&
              isEmptyString(((PhpPrimitiveTypeCheckByComparison)state).myComparisonOperand) &&
              !PhpLanguageLevel.current(project).isAtLeast(PhpLanguageLevel.PHP800)) {
            // 0 != "" is true in php8, otherwise it's false
            return true;
          }
        }
        // Same checker types but different operands: the answer is a definite "not covered", and
        // the base rule is not consulted.
        if (isSameType(((PhpPrimitiveTypeCheckByComparison)state).myPrimitiveTypeCheckerTypeFromName)) {
          return false;
        }
      }

      if (state instanceof PhpPrimitiveTypeCheckByStrictComparison) {
        // When both checks are negated, a strict inequality is compared through the loose
        // comparison it holds as a delegate.
        if (myNegatedCheck && ((PhpPrimitiveTypeCheckByStrictComparison)state).myNegatedCheck) {
          return coveredBy(project,
                           ((PhpPrimitiveTypeCheckByStrictComparison)state).getPrimitiveTypeCheckByComparison(),
                           global);
        }
        if (isSameType(((PhpPrimitiveTypeCheckByStrictComparison)state).getPrimitiveTypeCheckByComparison().myPrimitiveTypeCheckerTypeFromName)) {
          return false;
        }
      }
      return super.coveredBy(project, state, global, skippedStates);
    }

    private static boolean isEmptyString(PsiElement operand) {
      return operand instanceof StringLiteralExpression &&
             ((StringLiteralExpression)operand).getContents().isEmpty();
    }

    private boolean isSameType(Collection<String> name) {
      // Uses Collection.equals, so the result depends on the collection types passed in and, for
      // lists, on element order.
      return myPrimitiveTypeCheckerTypeFromName.equals(name);
    }

    // An equality with a number is expressed as a pair of ">=" and "<=" range checks
    public static @Nullable PhpDfaDelegateBasedTypeState createRangeDelegate(PhpIntCapableComparisonState myState,
                                                                            @NotNull PhpDfaBasedTypeState state,
                                                                            PsiElement operand) {
      // Example: for x == 5 against an int range state, this builds a composite "EQ" of x >= 5 and
      // x <= 5.
      if (!isApplicable(myState, state)) {
        return null;
      }
      List<PhpRangeCheckDfaBasedTypeState> states = new ArrayList<>();
      // Either range state may fail to build and is then skipped. If both fail, no delegate is
      // returned.
      ContainerUtil.addIfNotNull(states,
                                 PhpRangeCheckDfaBasedTypeState.tryToCreate(operand, PhpTokenTypes.opGREATER_OR_EQUAL, true, true));
      ContainerUtil.addIfNotNull(states,
                                 PhpRangeCheckDfaBasedTypeState.tryToCreate(operand, PhpTokenTypes.opLESS_OR_EQUAL, true, true));
      // Negated comparisons such as x != 5 are not a single range, so they get no delegate.
      return !myState.isNegated() && !states.isEmpty()
             ? new PhpCompositeTypeState("EQ", states.toArray(EMPTY_ARRAY))
             : null;
    }

    private static boolean isApplicable(PhpIntCapableComparisonState myState, @NotNull PhpDfaBasedTypeState state) {
      // && binds tighter than ||. The state must be either a variable range check on a constant
      // reference, or an int range check while this comparison's operand parses as an int.
      return state instanceof PhpRangeCheckDfaBasedTypeState.PhpVariableRangeCheckDfaBasedTypeState &&
             ((PhpRangeCheckDfaBasedTypeState.PhpVariableRangeCheckDfaBasedTypeState)state).myArgumentInfo instanceof PhpStateArgumentInfo.PhpConstantReferenceArgumentInfo ||
             state instanceof PhpRangeCheckDfaBasedTypeState.PhpIntRangeCheckDfaBasedTypeState &&
             myState.getValue() != null;
    }

    @Override
    public @Nullable Integer getValue() {
      return PhpDfaDelegateBasedTypeState.getValue(myComparisonOperand);
    }

    @Override
    public boolean isNegated() {
      return myNegatedCheck;
    }

    public static boolean areOperandsEquivalent(@NotNull PsiElement operand, @NotNull PsiElement otherOperand) {
      // String literals are compared by their text, taking the quote style into account
      if (operand instanceof StringLiteralExpression || otherOperand instanceof StringLiteralExpression) {
        // If only one side is a string literal, the result is false. The casts are reached only
        // after both sides have passed the instanceof test inside isStringWithoutInterpolations.
        return isStringWithoutInterpolations(operand) && isStringWithoutInterpolations(otherOperand) &&
               unescapedStringContentsEquals((StringLiteralExpression)operand, (StringLiteralExpression)otherOperand);
      }
      // For any other operands, the result is PSI structural equivalence.
      return PhpPsiUtil.areElementsEquivalent(operand, otherOperand);
    }

    public static boolean unescapedStringContentsEquals(StringLiteralExpression f, StringLiteralExpression s) {
      return unescapedStringContentsEquals(s, f.getText(), f.isSingleQuote());
    }

    public static boolean unescapedStringContentsEquals(StringLiteralExpression s, String fText, boolean firstSingleQuote) {
      String sText = s.getText();
      // With matching quote styles the raw texts must be equal. Otherwise the first text is
      // requoted through createTextWithChangedQuotes into the second's quote style before
      // comparing.
      return firstSingleQuote == s.isSingleQuote() ? sText.equals(fText)
                                                   : sText.equals(PhpStringUtil.createTextWithChangedQuotes(fText, firstSingleQuote));
    }

    // A string literal that contains no interpolated variables
    public static boolean isStringWithoutInterpolations(@NotNull PsiElement operand) {
      return operand instanceof StringLiteralExpression &&
             PhpPsiUtil.getChildByCondition(operand, Variable.class::isInstance) == null;
    }

    @Override
    public boolean excludedBy(Project project,
                              @NotNull PhpDfaBasedTypeState state,
                              boolean global,
                              MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
      final PhpDfaDelegateBasedTypeState delegate = createRangeDelegate(this, state, myComparisonOperand);
      if (delegate != null && delegate.excludedBy(project, state, global)) {
        return true;
      }

      // In PHP, null and false both loosely equal 0 and "". So x != 0 or x != "" is contradicted
      // by a strict state whose delegate is exactly the shared NULL or ALWAYS_FALSE instance.
      if (myNegatedCheck && operandIsWeaklyNull() && state instanceof PhpStrictVariableDfaState) {
        PhpDfaBasedTypeState strictDelegate = ((PhpStrictVariableDfaState)state).getDelegate();
        if (strictDelegate == NULL || strictDelegate == ALWAYS_FALSE) {
          return true;
        }
      }
      if (state instanceof PhpPrimitiveTypeCheckByComparison) {
        final PsiElement operand = ((PhpPrimitiveTypeCheckByComparison)state).myComparisonOperand;
        if (isEmptyString(myComparisonOperand) && PhpDfaBaseStateConditionDFAnalyzer.isZero(operand)) {
          // "" == 0 is false in php8, otherwise it's true
          return !myNegatedCheck && ((PhpPrimitiveTypeCheckByComparison)state).myNegatedCheck &&
                 !PhpLanguageLevel.current(project).isAtLeast(PhpLanguageLevel.PHP800);
        }

        // Two plain equalities with different static values exclude each other, for example x == 1
        // and x == 2. Both operands must be strings or both non-strings, since loose comparison
        // coerces across kinds, as in "1" == 1.
        if (!myNegatedCheck && !((PhpPrimitiveTypeCheckByComparison)state).myNegatedCheck &&
            (operand instanceof StringLiteralExpression) == (myComparisonOperand instanceof StringLiteralExpression)) {
          if (excludedBy(operand, myComparisonOperand, global)) return true;
        }
        // x != a is excluded by x == b when x == a is implied by x == b.
        if (myNegatedCheck && !((PhpPrimitiveTypeCheckByComparison)state).myNegatedCheck) {
          PhpPrimitiveTypeCheckByComparison followingComparison =
            new PhpPrimitiveTypeCheckByComparison(myPrimitiveTypeCheckerTypeFromName, myComparisonOperand, false, myIsScalar);
          if (followingComparison.coveredBy(project, state, global)) return true;
        }
        if (isSameType(((PhpPrimitiveTypeCheckByComparison)state).myPrimitiveTypeCheckerTypeFromName)) {
          return false;
        }
      }

      if (state instanceof PhpPrimitiveTypeCheckByStrictComparison) {
        // x != a is excluded by x === b when x == a is implied by the loose comparison inside the
        // strict state.
        if (myNegatedCheck && !((PhpPrimitiveTypeCheckByStrictComparison)state).myNegatedCheck) {
          PhpPrimitiveTypeCheckByComparison followingComparison =
            new PhpPrimitiveTypeCheckByComparison(myPrimitiveTypeCheckerTypeFromName, myComparisonOperand, false, myIsScalar);

          return followingComparison.coveredBy(project,
                                               ((PhpPrimitiveTypeCheckByStrictComparison)state).getPrimitiveTypeCheckByComparison(),
                                               global);
        }
        if (isSameType(((PhpPrimitiveTypeCheckByStrictComparison)state).getPrimitiveTypeCheckByComparison().myPrimitiveTypeCheckerTypeFromName)) {
          return false;
        }
      }
      return super.excludedBy(project, state, global, skippedStates);
    }

    public static boolean excludedBy(PsiElement f, PsiElement s, boolean global) {
      // A class constant reference's value is not known here, so it can never prove that two
      // operands differ.
      if (PhpDfaBaseStateConditionDFAnalyzer.isStaticConstantReference(f, global) ||
          PhpDfaBaseStateConditionDFAnalyzer.isStaticConstantReference(s, global)) {
        // e.g. SELF == CONST
        return false;
      }
      // Both operands must be plain strings or non-strings, must not be equivalent, and must be
      // allowed as static values. Only then are they distinct constants that one value cannot
      // equal at the same time.
      return nonStringOrSimpleString(s) &&
             nonStringOrSimpleString(f) &&
             !areOperandsEquivalent(s, f) &&
             PhpCodeValidationUtil.isAllowedAsStaticValue(f) &&
             PhpCodeValidationUtil.isAllowedAsStaticValue(s);
    }

    private static boolean nonStringOrSimpleString(PsiElement operand) {
      return !(operand instanceof StringLiteralExpression) ||
             isStringWithoutInterpolations(operand);
    }
  }

  /**
   * A strict === or !== comparison. It holds its loose counterpart as a delegate alongside
   * checker-based and literal-based states.
   */
  public static class PhpPrimitiveTypeCheckByStrictComparison extends PhpDfaDelegateBasedTypeState implements PhpIntCapableComparisonState, PhpStateWithArgumentInfo {
    /**
     * May be null. In that case the delegates contain no loose comparison and
     * getPrimitiveTypeCheckByComparison returns null.
     */
    private final PsiElement myComparisonOperand;
    private final boolean myNegatedCheck;
    private final boolean myIsScalar;

    public PhpPrimitiveTypeCheckByStrictComparison(@NotNull Collection<String> primitiveTypeCheckerName,
                                                   @Nullable PsiElement comparisonOperand,
                                                   boolean negatedCheck,
                                                   boolean isScalar) {
      super("Primitive type check by strict comparison",
            getDelegates(primitiveTypeCheckerName, comparisonOperand, negatedCheck, isScalar));
      myComparisonOperand = comparisonOperand;
      myNegatedCheck = negatedCheck;
      myIsScalar = isScalar;
    }

    @Override
    public Collection<PhpStateArgumentInfo> getInfo(boolean global) {
      return PhpPrimitiveTypeCheckByComparison.unwrapInfos(myComparisonOperand, global);
    }

    private static PhpDfaBasedTypeState[] getDelegates(@NotNull Collection<String> primitiveTypeCheckerName,
                                                       @Nullable PsiElement comparisonOperand,
                                                       boolean negatedCheck,
                                                       boolean isScalar) {
      // A negated strict check implies no checker result, so it starts with no delegates. A
      // non-negated one starts with one not-null state per checker name.
      List<PhpDfaBasedTypeState> delegates = negatedCheck
                                             ? new ArrayList<>()
                                             : ContainerUtil.map(primitiveTypeCheckerName,
                                                                 name -> PhpDfaBaseStateConditionDFAnalyzer.createNotNullByPrimitiveTypeCheckerState(name));
      if (comparisonOperand != null) {
        delegates.add(new PhpPrimitiveTypeCheckByComparison(primitiveTypeCheckerName, comparisonOperand, negatedCheck, isScalar));
      }
      // Literal-specific delegates are added only for non-negated checks. The chain is: false
      // gives ALWAYS_FALSE, true gives STRICT_ALWAYS_TRUE, a non-strict null value gives
      // PROBABLY_FALSE, and any other scalar gives NOT_FALSE_NOT_NULL.
      if (!negatedCheck && !(comparisonOperand instanceof ArrayCreationExpression)) {
        if (PhpLangUtil.isFalse(comparisonOperand)) {
          delegates.add(ALWAYS_FALSE);
        }
        else if (PhpLangUtil.isTrue(comparisonOperand)) {
          delegates.add(PhpDfaBaseStateConditionDFAnalyzer.STRICT_ALWAYS_TRUE);
        }
        else if (PhpDfaBaseStateConditionDFAnalyzer.nonStrictNullValue(comparisonOperand)) {
          delegates.add(PhpDfaBaseStateConditionDFAnalyzer.PROBABLY_FALSE);
        }
        else if (isScalar) {
          delegates.add(NOT_FALSE_NOT_NULL);
        }
      }
      return delegates.toArray(EMPTY_ARRAY);
    }

    @Override
    protected @NotNull PhpType applyType(@NotNull PhpType type, PhpDfaBasedTypeState @NotNull [] delegates) {
      // Delegates that are loose comparisons are skipped, so only the checker-based and
      // literal-based delegates narrow the type.
      PhpDfaBasedTypeState[] delegatesWithoutPrimitiveTypeChecks = StreamEx.of(delegates)
        .filter(Predicate.not(PhpPrimitiveTypeCheckByComparison.class::isInstance))
        .toArray(PhpDfaBasedTypeState.class);
      return super.applyType(type, delegatesWithoutPrimitiveTypeChecks);
    }

    @Override
    public boolean coveredBy(Project project,
                             @NotNull PhpDfaBasedTypeState state,
                             boolean global,
                             MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
      // Range rules come first, as in the loose comparison class.
      final PhpDfaDelegateBasedTypeState delegate = PhpPrimitiveTypeCheckByComparison.createRangeDelegate(this, state, myComparisonOperand);
      if (delegate != null && delegate.coveredBy(project, state, global)) {
        return true;
      }
      PhpPrimitiveTypeCheckByComparison prev = getPrimitiveTypeCheckByComparison();
      if (state instanceof PhpPrimitiveTypeCheckByStrictComparison) {
        PhpPrimitiveTypeCheckByComparison following = ((PhpPrimitiveTypeCheckByStrictComparison)state).getPrimitiveTypeCheckByComparison();
        if (prev != null && following != null) {
          // Same negation, same checker names, and the loose comparisons cover each other: the two
          // strict checks are the same constraint.
          if (((PhpPrimitiveTypeCheckByStrictComparison)state).myNegatedCheck == myNegatedCheck &&
              prev.isSameType(following.myPrimitiveTypeCheckerTypeFromName) &&
              prev.coveredBy(project, following, global)) {
            return true;
          }
          // x === a implies x !== b when the checker types differ, or when a and b are distinct
          // static values.
          if (!myNegatedCheck && ((PhpPrimitiveTypeCheckByStrictComparison)state).myNegatedCheck &&
              (!prev.isSameType(following.myPrimitiveTypeCheckerTypeFromName) ||
               PhpPrimitiveTypeCheckByComparison.excludedBy(myComparisonOperand, following.myComparisonOperand, global))) {
            return true;
          }
        }
      }
      // An exhaustive delegate state covers this when any of its delegates does.
      if (state instanceof PhpExhaustiveDelegateState &&
          ((PhpDfaDelegateBasedTypeState)state).delegates().anyMatch(followingState -> coveredBy(project, followingState, global))) {
        return true;
      }
      // A negated strict check is covered only through the rules above. The delegate-based base
      // rule is skipped, because its delegate is only the loose inequality.
      if (!myNegatedCheck) {
        if (state instanceof PhpPrimitiveTypeCheckByComparison) {
          return prev != null && prev.coveredBy(project, state, global);
        }
        return super.coveredBy(project, state, global, skippedStates);
      }
      return false;
    }

    @Override
    public boolean excludedBy(Project project,
                              @NotNull PhpDfaBasedTypeState state,
                              boolean global,
                              MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
      final PhpDfaDelegateBasedTypeState delegate = PhpPrimitiveTypeCheckByComparison.createRangeDelegate(this, state, myComparisonOperand);
      if (delegate != null && delegate.excludedBy(project, state, global)) {
        return true;
      }
      // The other state's loose comparison is rebuilt around this state's operand. Example: x ===
      // 1 against x !== 1, where the negation differs, the names match and the loose checks match,
      // gives an exclusion.
      if (state instanceof PhpPrimitiveTypeCheckByStrictComparison) {
        PhpPrimitiveTypeCheckByComparison comparison = ((PhpPrimitiveTypeCheckByStrictComparison)state).getPrimitiveTypeCheckByComparison();
        PsiElement operand = comparison.myComparisonOperand;
        PhpPrimitiveTypeCheckByComparison myComparison = getPrimitiveTypeCheckByComparison();
        PsiElement myOperand = myComparison.myComparisonOperand;
        PhpPrimitiveTypeCheckByComparison followingComparison =
          new PhpPrimitiveTypeCheckByComparison(comparison.myPrimitiveTypeCheckerTypeFromName, myOperand, comparison.myNegatedCheck, myIsScalar);
        if (myNegatedCheck != ((PhpPrimitiveTypeCheckByStrictComparison)state).myNegatedCheck &&
            followingComparison.isSameType(myComparison.myPrimitiveTypeCheckerTypeFromName) &&
            followingComparison.coveredBy(project, comparison, global)) {
          return true;
        }
        // Two non-negated strict checks with distinct static operands exclude each other, for
        // example x === 1 and x === 2.
        if (!myNegatedCheck && !((PhpPrimitiveTypeCheckByStrictComparison)state).myNegatedCheck &&
            PhpPrimitiveTypeCheckByComparison.excludedBy(operand, myOperand, global)) {
          return true;
        }
        // Between two strict states, only the two rules above can give an exclusion. The base rule
        // is not consulted.
        return false;
      }
      if (state instanceof PhpExhaustiveDelegateState &&
          ((PhpDfaDelegateBasedTypeState)state).delegates().anyMatch(followingState -> excludedBy(project, followingState, global))) {
        return true;
      }
      // As with coverage, a negated strict check never falls back to the delegate-based base rule.
      return !myNegatedCheck && super.excludedBy(project, state, global, skippedStates);
    }

    public PhpPrimitiveTypeCheckByComparison getPrimitiveTypeCheckByComparison() {
      // At most one loose comparison is ever added as a delegate, so findAny returns it or null.
      return StreamEx.of(myDelegates).select(PhpPrimitiveTypeCheckByComparison.class).findAny().orElse(null);
    }

    @Override
    public @Nullable Integer getValue() {
      return PhpDfaDelegateBasedTypeState.getValue(myComparisonOperand);
    }

    @Override
    public boolean isNegated() {
      return myNegatedCheck;
    }
  }

  /**
   * The state implied by a checker call such as is_string(x) returning true. It always implies a
   * non-null value and relates checkers through their type contracts.
   */
  public static class PhpNotNullByPrimitiveTypeChecker extends PhpDfaDelegateBasedTypeState {

    private static boolean mayBeCallable(PhpNotNullByPrimitiveTypeChecker state) {
      String name = state.getPrimitiveTypeCheckerName();
      // In PHP, callables can be strings, arrays or objects, so only these checkers are compatible
      // with is_callable.
      return name.equals("is_string") || name.equals("is_array") || name.equals("is_object");
    }

    public static final PhpNotNullByPrimitiveTypeChecker IS_CALLABLE_CHECK = new PhpNotNullByPrimitiveTypeChecker("is_callable") {
      @Override
      public boolean excludedBy(Project project,
                                @NotNull PhpDfaBasedTypeState state,
                                boolean global,
                                MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
        // A check never excludes itself. Any other checker excludes it unless that checker allows
        // callables. Instanceof states and NOT_PRIMITIVE never exclude it, since objects can be
        // callable.
        if (state == this) {
          return false;
        }
        if (state instanceof PhpNotNullByPrimitiveTypeChecker) {
          return !mayBeCallable((PhpNotNullByPrimitiveTypeChecker) state);
        }
        else if (state instanceof PhpInstanceofTypeState || state == NOT_PRIMITIVE) {
          return false;
        }
        return super.excludedBy(project, state, global, skippedStates);
      }
    };

    /**
     * The class states that, besides arrays, satisfy is_iterable in this model.
     */
    private static final PhpDfaBasedTypeState ITERABLE_SUPPORTED_CLASSES_STATES =
      new PhpAmbiguousCompositeTypeState(new PhpInstanceofTypeState("\\ArrayObject"),
                                         new PhpInstanceofTypeState("\\Traversable"));

    private static boolean isNonPluralResolvedPrimitiveType(String t) {
      // Matches resolved single types that are non-extendable primitives, resources, numbers or
      // iterable. Mixed, array, plural and unresolved types are kept by getOnlyArrayTypes.
      return !PhpType.isUnresolved(t) && !"\\mixed".equals(t) && !"\\array".equals(t) && !PhpType.isPluralType(t) &&
             (PhpType.isNotExtendablePrimitiveType(t) || PhpType.isResourceOrNumberType(t) || "\\iterable".equals(t));
    }

    public static @NotNull PhpType getOnlyArrayTypes(PhpType type, boolean global) {
      // Example: int|string[] becomes string[], while mixed survives the filter.
      final PhpType onlyPlurals = type.filterOut(PhpNotNullByPrimitiveTypeChecker::isNonPluralResolvedPrimitiveType);
      if (!PhpType.intersects(type, PhpType.MIXED)) {
        // With no mixed in the type, an existing plural type is trusted only when nothing
        // unresolved remains beyond incomplete signatures that can be omitted.
        if (pluralExists(type) && !type.filterOut(PhpIndexImpl::incompleteSignatureCanBeOmitted).hasUnresolved()) {
          return onlyPlurals;
        }
        if (!global) {
          // In local analysis, the filtered type is encoded for PhpOnlyArrayFilterTypeProvider
          // instead of forcing array in directly.
          return PhpOnlyArrayFilterTypeProvider.encode(onlyPlurals);
        }
      }
      // Otherwise array is added. For example, int|mixed becomes mixed|array.
      return PhpType.or(onlyPlurals, PhpType.ARRAY);
    }

    private static boolean pluralExists(PhpType type) {
      return ContainerUtil.exists(type.getTypes(), PhpType::isPluralType);
    }

    public static final PhpNotNullByPrimitiveTypeChecker IS_ARRAY_CHECK =
      new PhpNotNullByPrimitiveTypeChecker("is_array", new PhpStrictVariableDfaState(NOT_NULL)) {
      @Override
      public @NotNull PhpType applyType(@NotNull PhpType type) {
        return super.applyType(getOnlyArrayTypes(type, false));
      }

      @Override
      public boolean coveredBy(Project project,
                               @NotNull PhpDfaBasedTypeState state,
                               boolean global,
                               MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
        // Every array is iterable, so is_array implies is_iterable.
        if (state == IS_ITERABLE_CHECK) {
          return true;
        }
        return super.coveredBy(project, state, global, skippedStates);
      }

    };
    /**
     * Implies not null plus one of is_array, instanceof ArrayObject or instanceof Traversable. The
     * composite's applyType is overridden to return the type unchanged, so only NOT_NULL narrows
     * the type.
     */
    public static final PhpDfaBasedTypeState IS_ITERABLE_CHECK = new PhpDfaDelegateBasedTypeState("is_iterable", NOT_NULL,
                                                                                                  new PhpAmbiguousCompositeTypeState(IS_ARRAY_CHECK,
                                                                                                                   ITERABLE_SUPPORTED_CLASSES_STATES) {
      @Override
      public @NotNull PhpType applyType(@NotNull PhpType type) {
        return type;
      }

    });
    private final @NotNull String myPrimitiveTypeCheckerName;

    public @NotNull String getPrimitiveTypeCheckerName() {
      return myPrimitiveTypeCheckerName;
    }

    public PhpNotNullByPrimitiveTypeChecker(@NotNull String primitiveTypeCheckerName) {
      this(primitiveTypeCheckerName, NOT_NULL);
    }

    /**
     * Used by IS_ARRAY_CHECK to supply a delegate other than NOT_NULL.
     */
    private PhpNotNullByPrimitiveTypeChecker(@NotNull String primitiveTypeCheckerName, PhpDfaBasedTypeState state) {
      super("NOT_NULL_BY_PRIMITIVE: " + primitiveTypeCheckerName, state);
      myPrimitiveTypeCheckerName = primitiveTypeCheckerName;
    }

    @Override
    public boolean coveredBy(Project project,
                             @NotNull PhpDfaBasedTypeState state,
                             boolean global,
                             MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
      // A checker result never implies a strict comparison.
      if (state instanceof PhpPrimitiveTypeCheckByStrictComparison) return false;

      if (state instanceof PhpNotNullByPrimitiveTypeChecker) {
        // A checker whose contract types all lie within float|int, such as is_int, implies
        // is_numeric.
        if (((PhpNotNullByPrimitiveTypeChecker)state).getPrimitiveTypeCheckerName().equals("is_numeric")) {
          PhpTypeConditionDFAnalyzer.PhpTypeContract myTypeContract =
            PhpTypeConditionDFAnalyzer.getTypeFromPrimitiveTypeChecker(getPrimitiveTypeCheckerName());
          if (myTypeContract != null && PhpType.FLOAT_INT.getTypes().containsAll(myTypeContract.getType().getTypes())) {
            return true;
          }
        }
        // Otherwise checkers imply only checkers with the same function name.
        return is(state);
      }

      if (state instanceof PhpStrictVariableDfaState) {
        // A strict variable state is compared through the state it wraps.
        return super.coveredBy(project, ((PhpStrictVariableDfaState)state).getDelegate(), global);
      }

      if (state instanceof PhpDfaBaseStateConditionDFAnalyzer.PhpPrimitiveTypeExclusionState) {
        PhpTypeConditionDFAnalyzer.PhpTypeContract myTypeContract =
          PhpTypeConditionDFAnalyzer.getTypeFromPrimitiveTypeChecker(myPrimitiveTypeCheckerName);
        PhpTypeConditionDFAnalyzer.PhpTypeContract typeContract =
          PhpTypeConditionDFAnalyzer.getTypeFromPrimitiveTypeChecker(((PhpDfaBaseStateConditionDFAnalyzer.PhpPrimitiveTypeExclusionState)state).getPrimitiveTypeCheckerName());
        // is_int(x) implies !is_string(x) because the two contracts share no type. An unknown
        // contract gives false.
        return myTypeContract != null && typeContract != null && !myTypeContract.intersects(typeContract);
      }
      return super.coveredBy(project, state, global, skippedStates);
    }

    @Override
    public boolean excludedBy(Project project,
                              @NotNull PhpDfaBasedTypeState state,
                              boolean global,
                              MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
      if (state == IS_CALLABLE_CHECK) {
        // Only the is_string, is_array and is_object checkers are compatible with is_callable.
        return !mayBeCallable(this);
      }
      if (state instanceof PhpNotNullByPrimitiveTypeChecker) {
        PhpTypeConditionDFAnalyzer.PhpTypeContract myTypeContract =
          PhpTypeConditionDFAnalyzer.getTypeFromPrimitiveTypeChecker(myPrimitiveTypeCheckerName);
        PhpTypeConditionDFAnalyzer.PhpTypeContract typeContract =
          PhpTypeConditionDFAnalyzer.getTypeFromPrimitiveTypeChecker(((PhpNotNullByPrimitiveTypeChecker)state).myPrimitiveTypeCheckerName);
        // Checkers with disjoint contracts exclude each other, such as is_int and is_string. If
        // either contract is unknown, the result is false without consulting the base rule.
        return myTypeContract != null && typeContract != null && !myTypeContract.intersects(typeContract);
      }
      if (state == NOT_PRIMITIVE) {
        return true;
      }
      if (state instanceof PhpDfaBaseStateConditionDFAnalyzer.PhpPrimitiveTypeExclusionState) {
        // is_string(x) contradicts the exclusion state for the same function name, that is,
        // !is_string(x).
        return PhpLangUtil.equalsFunctionNames(((PhpDfaBaseStateConditionDFAnalyzer.PhpPrimitiveTypeExclusionState)state).getPrimitiveTypeCheckerName(),
                                               myPrimitiveTypeCheckerName);
      }
      return super.excludedBy(project, state, global, skippedStates);
    }

    @Override
    protected @NotNull PhpType applyTypeAfterDelegates(@NotNull PhpType type) {
      // Mixed is dropped. Unresolved signatures are then signed with
      // PhpOptionalCompletionTP.TYPE_KEY, and resolved types are left as they are.
      PhpType res = super.applyTypeAfterDelegates(type).filterMixed();
      if (!res.hasUnresolved()) {
        return res;
      }
      return res.map(s -> PhpType.isUnresolved(s) ? PhpOptionalCompletionTP.TYPE_KEY.sign(s) : s);
    }

    @Override
    public boolean is(PhpDfaBasedTypeState state) {
      // Checker states with equal function names count as the same state, whatever instance they
      // are.
      return super.is(state) ||
             state instanceof PhpNotNullByPrimitiveTypeChecker &&
             PhpLangUtil.equalsFunctionNames(((PhpNotNullByPrimitiveTypeChecker)state).myPrimitiveTypeCheckerName, myPrimitiveTypeCheckerName);
    }
  }

}
