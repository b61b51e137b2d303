/*
 * Reports `$this instanceof X` checks where X is always among the supertypes of the class that
 * `$this` can be, and offers a quick fix that simplifies the code around them. For a trait, X must
 * be a supertype of every non-trait class that uses it. Closures that may be rebound to another
 * object are skipped. To build the fix, computeTopmostExpressionWithConstantValue climbs from the
 * flagged expression through parentheses, `&&`/`||`, equality comparisons, `!` and ternary
 * conditions, to the largest expression whose value the known result fixes. getFix then rules out
 * some match-arm and switch fall-through cases, and getFixInternal picks a
 * LocalQuickFixOnPsiElement subclass by that expression's parent. getFix and getFixInternal are
 * public static and take the constant value as a parameter, so they also handle FALSE and other
 * values.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpHostInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessInstructionImpl;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.annotator.PhpDeleteElementQuickFix;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.controlFlow.PhpConditionAlreadyCheckedInspection;
import com.jetbrains.php.lang.inspections.probablyBug.PhpDuplicateSwitchCaseBodyInspection;
import com.jetbrains.php.lang.inspections.type.PhpExpressionAlwaysConstantEvaluator;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.unwrap.PhpIfUnwrapper;
import com.jetbrains.php.refactoring.unwrap.PhpUnwrapper;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.php.lang.inspections.type.PhpExpressionAlwaysConstantEvaluator.ConstantValue.TRUE;

/**
 * Only binary expressions are visited, and each one is checked on its own with no state shared
 * between visits.
 */
public class PhpInstanceofIsAlwaysTrueInspection extends PhpInspection {

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpBinaryExpression(BinaryExpression expression) {
        // Any operator other than `instanceof` ends the check at once.
        if (expression.getOperationType() != PhpTokenTypes.kwINSTANCEOF) return;

        final Variable aThis = ObjectUtils.tryCast(expression.getLeftOperand(), Variable.class);
        // Only `$this` on the left is checked, because only then is the tested object tied to the
        // class whose hierarchy is scanned below.
        if (!PhpLangUtil.isThisReference(aThis)) return;

        // Not reported when the helper says the expression is a logical part of an assertion.
        if(PhpConditionAlreadyCheckedInspection.isLogicalPartOfAssertion(expression)) return;

        final ClassReference classReference = ObjectUtils.tryCast(expression.getRightOperand(), ClassReference.class);
        // A right operand that is not a ClassReference ends the check, because there is then no
        // fixed FQN to compare against the supertypes.
        if (classReference == null) return;

        final String fqn = classReference.getFQN();
        final PhpClass containingClass = PhpClassImpl.getContainingClass(aThis);
        // With no containing class there is no hierarchy to compare against, so nothing is
        // reported.
        if (containingClass == null) return;

        Function function = PhpPsiUtil.getParentByCondition(expression, Function.INSTANCEOF);
        // Only the nearest enclosing function is checked; if it is a closure that canRebind
        // accepts, `$this` may be some other object, so the result is not known.
        if (function != null && function.isClosure() && canRebind(function)) return;

        // Example: inside class B extends A, `$this instanceof A` finds A among B's supers and is
        // reported.
        if (isAlwaysInHierarchy(fqn, containingClass, holder)) {
          LocalQuickFix fix = getFix(PhpExpressionAlwaysConstantEvaluator.ConstantValue.TRUE, expression);
          // getFix may return null; the problem is then registered with no fixes.
          final LocalQuickFix[] fixes = fix != null ? new LocalQuickFix[]{fix} : LocalQuickFix.EMPTY_ARRAY;
          holder.registerProblem(expression, PhpBundle.message("instanceof.is.always.true", fqn, aThis.getText()), fixes);
        }
      }
    };
  }

  /**
   * For a trait, the result is true only when at least one non-trait class uses it (directly or
   * through nested trait usage) and every such class has fqn among its supers. A trait that no
   * class uses yields false, so nothing is reported. Example: trait T used by C1 and C2, both
   * extending A, gives true; if only C1 extends A, it gives false.
   */
  private static boolean isAlwaysInHierarchy(String fqn, PhpClass containingClass, @NotNull ProblemsHolder holder) {
    if (containingClass.isTrait()) {
      // for a trait, every non-trait class using it must be in the hierarchy
      final Ref<Boolean> usageExists = new Ref<>(Boolean.FALSE);
      final Ref<Boolean> classOutsideHierarchy = new Ref<>(Boolean.FALSE);
      PhpIndex.getInstance(holder.getProject()).processNestedTraitUsages(containingClass, null, phpClass -> {
        // A trait that uses this trait is passed over; returning true keeps the processing going.
        if (phpClass.isTrait()) {
          return true;
        }
        usageExists.set(true);
        if(!isAlwaysInHierarchy(fqn, phpClass)) {
          classOutsideHierarchy.set(true);
          // One class outside the hierarchy settles the answer, so returning false stops the
          // processing early.
          return false;
        }
        return true;
      });
      return usageExists.get() && !classOutsideHierarchy.get();
    }
    return isAlwaysInHierarchy(fqn, containingClass);
  }

  /**
   * Walks the supertypes yielded by PhpClassHierarchyUtils.processSupers for the class and
   * compares each FQN to fqn with equalsClassNames. The first match sets the flag, and returning
   * false ends the walk.
   */
  private static boolean isAlwaysInHierarchy(String fqn, PhpClass containingClass) {
    final Ref<Boolean> alwaysInHierarchy = new Ref<>(Boolean.FALSE);
    PhpClassHierarchyUtils.processSupers(containingClass, true, true, aClass -> {
      if (PhpLangUtil.equalsClassNames(aClass.getFQN(), fqn)) {
        alwaysInHierarchy.set(true);
        return false;
      }
      return true;
    });
    return alwaysInHierarchy.get();
  }

  // a closure passed to a call or later bound via bindTo may get another $this
  private static boolean canRebind(Function closure) {
    // The closure counts only when its parent is a CLOSURE element; that element is what appears
    // as a call argument or an assigned value.
    final PsiElement parent = closure.getParent();
    if (!PhpPsiUtil.isOfType(parent, PhpElementTypes.CLOSURE)) return false;

    final FunctionReference parentFunctionCall = PhpPsiUtil.getParentByCondition(closure, FunctionReference.INSTANCEOF);
    // Rebindable when the closure element is directly one of the arguments of the nearest
    // enclosing call. A closure nested deeper, for example inside an array literal, gives -1 here.
    if (parentFunctionCall != null && ArrayUtil.find(parentFunctionCall.getParameters(), parent) >= 0) {
      return true;
    }

    final AssignmentExpression assignment = ObjectUtils.tryCast(parent.getParent(), AssignmentExpression.class);
    // Case `$f = function () {...};`, where the closure is the right-hand side of the assignment.
    if (assignment != null && assignment.getValue() == parent) {
      final Variable assignedVariable = ObjectUtils.tryCast(assignment.getVariable(), Variable.class);
      // The target is not a plain variable, for example a property or an array element. Its later
      // uses are not traced, so it is treated as rebindable.
      if (assignedVariable == null) return true;
      return usedAsFunctionCallArgument(assignedVariable);
    }

    // In any other position, such as a closure that is called at once, `$this` is taken to stay
    // bound.
    return false;
  }

  /**
   * Follows the control flow from the variable's access instruction. Returns true when the same
   * variable name is read, or has `bindTo` called on it, before being written again. Any read
   * found counts, whether or not it is a call argument.
   */
  private static boolean usedAsFunctionCallArgument(@NotNull Variable variable) {
    // With no access instruction for the variable, the closure is treated as not rebindable.
    final PhpAccessVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction(variable, PhpAccessVariableInstruction.class);
    if (instruction == null) return false;

    final Ref<Boolean> usedAsArgument = Ref.create(Boolean.FALSE);
    PhpControlFlowUtil.processSuccessors(instruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        if (PhpLangUtil.equalsVariableNames(instruction.getVariableName(), variable.getName())) {
          final PhpAccessInstruction.Access access = instruction.getAccess();
          // A new write to the same name means the closure value is no longer in the variable, so
          // processing ends here.
          if (access.isWrite()) return false;

          // The read test uses the implementation class's local-aware check, which covers both
          // plain reads and by-reference reads.
          if (((PhpAccessInstructionImpl)instruction).isReadOrReadRefAccessLocalAware()) {
            usedAsArgument.set(Boolean.TRUE);
            return false;
          }
        }
        return true;
      }

      @Override
      public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
        MethodReference reference = ObjectUtils.tryCast(instruction.getFunctionReference(), MethodReference.class);
        // Matches `$f->bindTo(...)`: a method call named bindTo whose object is a variable with
        // the same name as the tracked one.
        if (reference != null && PhpLangUtil.equalsFunctionNames(reference.getName(), "bindTo")) {
          final Variable classReference = ObjectUtils.tryCast(reference.getClassReference(), Variable.class);
          if (classReference != null && PhpLangUtil.equalsVariableNames(classReference.getName(), variable.getName())) {
            usedAsArgument.set(Boolean.TRUE);
            return false;
          }
        }
        return true;
      }
    });
    return usedAsArgument.get();
  }

  @Nullable
  public static LocalQuickFix getFix(PhpExpressionAlwaysConstantEvaluator.ConstantValue constantValue, @NotNull PsiElement expression) {
    // Widens the flagged expression first. In `!($this instanceof A)` the fix targets the
    // negation, whose value is FALSE.
    final Pair<PhpExpressionAlwaysConstantEvaluator.ConstantValue, PsiElement> pair =
      computeTopmostExpressionWithConstantValue(constantValue, expression, null);
    final PsiElement parent = pair.second.getParent();
    // No fix when the original expression is itself one of a match arm's conditions.
    if (parent instanceof PhpMatchArm && ((PhpMatchArm)parent).getConditions().contains(expression)) {
      return null;
    }
    // Applies to any value other than TRUE, which getFixInternal turns into deletion of a case. If
    // the previous case can fall through into this one, deleting this case would drop code that
    // the fall-through path runs, so no fix is offered.
    if (pair.first != TRUE) {
      final PhpCase prevPhpCase = ObjectUtils.tryCast(PhpPsiUtil.getPrevSiblingIgnoreWhitespace(parent, true), PhpCase.class);
      if (prevPhpCase != null && !isAlwaysBreaks(prevPhpCase)) return null;
    }
    return getFixInternal(pair.first, pair.second);
  }

  /**
   * Returns true when aCase is the last case, or when no path from aCase's matched branch reaches
   * the next case. A missing scope holder, host instruction or true-result condition gives false,
   * so the case is treated as possibly falling through.
   */
  private static boolean isAlwaysBreaks(@NotNull PhpCase aCase) {
    final PhpCase nextCase = ObjectUtils.tryCast(PhpPsiUtil.getNextSiblingIgnoreWhitespace(aCase, true), PhpCase.class);
    if (nextCase == null) return true;

    final PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(aCase);
    final PhpHostInstruction caseHostInstruction = scopeHolder != null ? scopeHolder.getControlFlow().getInstruction(aCase, PhpHostInstruction.class) : null;
    if (caseHostInstruction == null) return false;

    // The successor whose condition result is true is the branch taken when the case matches; the
    // walk starts there.
    PhpInstruction trueCondition =
      ContainerUtil.find(caseHostInstruction.getSuccessors(), s -> s instanceof PhpConditionInstruction && ((PhpConditionInstruction)s).getResult());
    if (trueCondition == null) return false;

    final Ref<Boolean> nextCaseIsAccessible = new Ref<>(Boolean.FALSE);
    final TextRange nextCaseRange = nextCase.getTextRange();
    PhpControlFlowUtil.processSuccessors(trueCondition, false, new PhpInstructionProcessor() {
      @Override
      public boolean processInstruction(PhpInstruction instruction) {
        final PsiElement anchor = instruction.getAnchor();
        // Instructions with no anchor carry no position, so they are passed through.
        if (anchor == null) return true;

        TextRange anchorRange = anchor.getTextRange();
        // Reaching any instruction whose anchor lies wholly inside the next case means the case
        // can fall into it.
        if (nextCaseRange.contains(anchorRange)) {
          nextCaseIsAccessible.set(Boolean.TRUE);
          return false;
        }
        // Example: the next case spans offsets 100–150 and an anchor starts at 160, so this path
        // has gone past the next case and is not followed further. Anchors before 100 continue
        // through super.processInstruction.
        if (nextCaseRange.getEndOffset() <= anchorRange.getStartOffset()) return false;
        return super.processInstruction(instruction);
      }
    });
    return !nextCaseIsAccessible.get();
  }

  @NotNull
  static public LocalQuickFix getFixInternal(PhpExpressionAlwaysConstantEvaluator.ConstantValue constantValue, @NotNull PsiElement expression) {
    // parent is the parent of the topmost expression computed by getFix. The first branch that
    // matches decides the fix; if none matches, the expression is replaced by the constant.
    final PsiElement parent = expression.getParent();
    final boolean isTrue = constantValue == TRUE;
    if (parent instanceof BinaryExpression) {
      final IElementType type = ((BinaryExpression)parent).getOperationType();
      // In `&&` a TRUE operand, and in `||` a FALSE operand, does not change the result, so that
      // operand alone is deleted. For example, `$this instanceof A && $x` becomes `$x`.
      if (type == PhpTokenTypes.opAND && isTrue || type == PhpTokenTypes.opOR && constantValue == PhpExpressionAlwaysConstantEvaluator.ConstantValue.FALSE) {
        return new PhpDeleteBinaryOperandQuickFix(expression);
      }
      // For `??`, a TRUE value keeps the left operand and any other value keeps the right operand.
      if (type == PhpTokenTypes.opCOALESCE) {
        return new PhpReplaceBinaryExpressionWithOperandQuickFix((BinaryExpression)parent, constantValue);
      }
    }
    // Only a bare `if` with no else or elseif: TRUE unwraps the body in place, and any other value
    // deletes the whole statement.
    if (parent instanceof If && ((If)parent).getCondition() == expression &&
        ((If)parent).getElseBranch() == null && ((If)parent).getElseIfBranches().length == 0) {
      return isTrue ? new PhpUnwrapQuickFix((If)parent): new PhpDeleteElementQuickFix(parent, PhpBundle.message("delete.if"));
    }
    if (parent instanceof TernaryExpression && ((TernaryExpression)parent).getCondition() == expression) {
      // Replaces the ternary with its true branch for TRUE, otherwise with its false branch.
      return new PhpReplaceTernaryWithTrueBranchQuickFix((TernaryExpression)parent, isTrue);
    }
    if (parent instanceof ElseIf) {
      final If parentIf = ObjectUtils.tryCast(parent.getParent(), If.class);
      // Only the last elseif, with no else after it, can be rewritten; an always-true elseif then
      // becomes the else.
      if (parentIf != null && parentIf.getElseBranch() == null &&
          ArrayUtil.getLastElement(parentIf.getElseIfBranches()) == parent) {
        return isTrue ? new PhpReplaceLastElseIfWithElseQuickFix(parent) : new PhpDeleteElementQuickFix(parent, PhpBundle.message("delete.elseif"));
      }
    }
    if (parent instanceof PhpCase) {
      // TRUE inserts an empty default before the case; any other value deletes the case using the
      // duplicate-switch-case inspection's shared fix.
      return isTrue ? new PhpPrependDefaultCaseQuickFix((PhpCase)parent) : PhpDuplicateSwitchCaseBodyInspection.PhpDeleteRedundantSwitchCaseQuickFix.INSTANCE;
    }
    return new PhpReplaceWithConstantQuickFix(expression, constantValue);
  }

  // walks up from the expression while its constant value determines the parent's value
  static Pair<PhpExpressionAlwaysConstantEvaluator.ConstantValue, PsiElement> computeTopmostExpressionWithConstantValue(
    PhpExpressionAlwaysConstantEvaluator.ConstantValue value, PsiElement expression, PsiElement stopAt) {
    // A literal true or false overrides the value passed in, except as a case label. A `case
    // true:` label is compared against the switch subject, so its own value is not the case's
    // outcome.
    PsiElement parent = expression.getParent();
    if (!(parent instanceof PhpCase)) {
      if (PhpLangUtil.isTrue(expression)) value = TRUE;
      else if (PhpLangUtil.isFalse(expression)) value = PhpExpressionAlwaysConstantEvaluator.ConstantValue.FALSE;
    }

    // stopAt limits the climb when an operand or a ternary branch is evaluated, so that the
    // evaluation stays inside the expression being examined.
    if (stopAt != null && (parent == stopAt || expression == stopAt)) return Pair.create(value, expression);

    if (parent instanceof ParenthesizedExpression) {
      return computeTopmostExpressionWithConstantValue(value, parent, stopAt);
    }
    if (parent instanceof BinaryExpression) {
      final PsiElement leftOperand = ((BinaryExpression)parent).getLeftOperand();
      final PsiElement otherOperand = leftOperand == expression ? ((BinaryExpression)parent).getRightOperand() : leftOperand;
      // The other operand is evaluated from UNKNOWN and stops at the shared parent, so only
      // literal true/false, and structures built from them, give a known value.
      PhpExpressionAlwaysConstantEvaluator.ConstantValue constantValueOfOtherOperand = otherOperand != null ?
        computeTopmostExpressionWithConstantValue(PhpExpressionAlwaysConstantEvaluator.ConstantValue.UNKNOWN, otherOperand, parent).first :
        PhpExpressionAlwaysConstantEvaluator.ConstantValue.UNKNOWN;


      final IElementType type = ((BinaryExpression)parent).getOperationType();
      // Example: `$this instanceof A && false` is FALSE whatever the left side is.
      if (type == PhpTokenTypes.opAND &&
          (value == PhpExpressionAlwaysConstantEvaluator.ConstantValue.FALSE || constantValueOfOtherOperand == PhpExpressionAlwaysConstantEvaluator.ConstantValue.FALSE)) {
        return computeTopmostExpressionWithConstantValue(PhpExpressionAlwaysConstantEvaluator.ConstantValue.FALSE, parent, stopAt);
      }
      else if (type == PhpTokenTypes.opOR &&
               (value == TRUE || constantValueOfOtherOperand == TRUE)) {
        return computeTopmostExpressionWithConstantValue(TRUE, parent, stopAt);
      }
      else if ((type == PhpTokenTypes.opOR || type == PhpTokenTypes.opAND) && value == constantValueOfOtherOperand) {
        return computeTopmostExpressionWithConstantValue(value, parent, stopAt);
      }
      else if (constantValueOfOtherOperand != PhpExpressionAlwaysConstantEvaluator.ConstantValue.UNKNOWN) {
        boolean equalValues = constantValueOfOtherOperand == value;
        boolean equality = type == PhpTokenTypes.opEQUAL || type == PhpTokenTypes.opIDENTICAL;
        boolean nonEquality = type == PhpTokenTypes.opNOT_EQUAL || type == PhpTokenTypes.opNOT_IDENTICAL;
        // `==`/`===` give TRUE when both values are equal, and `!=`/`!==` give TRUE when they
        // differ. Example: `($this instanceof A) === false` compares TRUE with FALSE, so the
        // comparison is FALSE.
        if (equality || nonEquality) {
          return computeTopmostExpressionWithConstantValue(equality && equalValues || !equalValues && nonEquality ? TRUE : PhpExpressionAlwaysConstantEvaluator.ConstantValue.FALSE, parent, stopAt);
        }
      }
    }
    if (parent instanceof UnaryExpression && PhpPsiUtil.isOfType(((UnaryExpression)parent).getOperation(), PhpTokenTypes.opNOT)) {
      // Flips TRUE to FALSE; every other value becomes TRUE.
      return computeTopmostExpressionWithConstantValue(value == TRUE ? PhpExpressionAlwaysConstantEvaluator.ConstantValue.FALSE : TRUE, parent, stopAt);
    }
    // A constant ternary condition makes the result equal to the chosen branch, so the branch's
    // own value is carried upward.
    if (parent instanceof TernaryExpression && ((TernaryExpression)parent).getCondition() == expression) {
      PhpExpressionAlwaysConstantEvaluator.ConstantValue branchConstantValue;
      if (value == TRUE) {
        final PhpPsiElement trueVariant = ((TernaryExpression)parent).getTrueVariant();
        branchConstantValue = trueVariant != null ? computeTopmostExpressionWithConstantValue(PhpExpressionAlwaysConstantEvaluator.ConstantValue.UNKNOWN, trueVariant, parent).first : PhpExpressionAlwaysConstantEvaluator.ConstantValue.UNKNOWN;
      } else {
        final PhpPsiElement falseVariant = ((TernaryExpression)parent).getFalseVariant();
        // A missing false branch gives UNKNOWN_BOOLEAN_VALUE rather than UNKNOWN, so the climb
        // continues past the ternary.
        branchConstantValue = falseVariant != null ? computeTopmostExpressionWithConstantValue(PhpExpressionAlwaysConstantEvaluator.ConstantValue.UNKNOWN, falseVariant, parent).first : PhpExpressionAlwaysConstantEvaluator.ConstantValue.UNKNOWN_BOOLEAN_VALUE;
      }
      // Only a branch value other than UNKNOWN lets the climb continue; otherwise the current
      // expression is the topmost one.
      if (branchConstantValue != PhpExpressionAlwaysConstantEvaluator.ConstantValue.UNKNOWN) {
        return computeTopmostExpressionWithConstantValue(branchConstantValue, parent, stopAt);
      }
    }
    return Pair.create(value, expression);
  }

  /**
   * Holds the operand to delete. Its text is stored when the fix is built, so the label can show
   * it.
   */
  public static final class PhpDeleteBinaryOperandQuickFix extends LocalQuickFixOnPsiElement {
    private final String myText;

    public PhpDeleteBinaryOperandQuickFix(PsiElement expression) {
      super(expression);
      myText = expression.getText();
    }

    @IntentionName
    @NotNull
    @Override
    public String getText() {
      return getFamilyName();
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      // startElement is the operand; the parent binary expression is replaced by the other
      // operand.
      final BinaryExpression expression = (BinaryExpression)startElement.getParent();
      final PsiElement elementToRemain = startElement == expression.getLeftOperand() ? expression.getRightOperand() : expression.getLeftOperand();

      // A missing other operand, as in incomplete code, leaves the code unchanged.
      if (elementToRemain == null) return;

      expression.replace(elementToRemain);
    }

    @Override
    @IntentionFamilyName
    @NotNull
    public String getFamilyName() {
      return PhpBundle.message("quick.fix.delete", myText);
    }
  }

  /**
   * Replaces the `if` with its body using the shared PhpIfUnwrapper.
   */
  private final static class PhpUnwrapQuickFix extends LocalQuickFixOnPsiElement {

    private PhpUnwrapQuickFix(If anIf) {
      super(anIf);
    }

    @Override
    @IntentionFamilyName
    @NotNull
    public String getFamilyName() {
      return PhpBundle.message("unwrap.if");
    }

    @IntentionName
    @NotNull
    @Override
    public String getText() {
      return getFamilyName();
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      new PhpIfUnwrapper().unwrapElement(startElement, new PhpUnwrapper.Context(true));
    }
  }

  /**
   * The flag selects the branch to keep: true keeps the true variant and false keeps the false
   * variant, despite the class name.
   */
  private static class PhpReplaceTernaryWithTrueBranchQuickFix extends LocalQuickFixOnPsiElement {
    private final boolean myReplaceWithTrueBranch;

    protected PhpReplaceTernaryWithTrueBranchQuickFix(@NotNull TernaryExpression element, boolean trueBranch) {
      super(element);
      myReplaceWithTrueBranch = trueBranch;
    }

    @IntentionFamilyName
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.ternary.expression.with.true.branch", myReplaceWithTrueBranch ? "true" : "false");
    }

    @IntentionName
    @NotNull
    @Override
    public String getText() {
      return getFamilyName();
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      final TernaryExpression ternaryExpression = (TernaryExpression)startElement;
      final PhpPsiElement trueVariant = myReplaceWithTrueBranch ? ternaryExpression.getTrueVariant() : ternaryExpression.getFalseVariant();
      // A missing chosen branch, for example in a short ternary, leaves the code unchanged.
      if (trueVariant == null) return;
      ternaryExpression.replace(trueVariant);
    }
  }

  /**
   * Turns the last elseif of the enclosing `if` into an else with the same statement.
   */
  private static class PhpReplaceLastElseIfWithElseQuickFix extends LocalQuickFixOnPsiElement {
    protected PhpReplaceLastElseIfWithElseQuickFix(@NotNull PsiElement element) {
      super(element);
    }

    @IntentionFamilyName
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.elseif.with.else");
    }

    @IntentionName
    @NotNull
    @Override
    public String getText() {
      return getFamilyName();
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      final If anIf = PhpPsiUtil.getParentByCondition(startElement, false, If.class::isInstance);
      if (anIf == null) return;

      // The last elseif is looked up again from the `if`; getFixInternal only creates this fix
      // when that is the flagged elseif.
      final ElseIf lastElseIf = ArrayUtil.getLastElement(anIf.getElseIfBranches());
      if (lastElseIf == null) return;

      final Statement lastElseIfStatement = lastElseIf.getStatement();
      if (lastElseIfStatement == null) return;

      // Parses a throwaway `if ($a) else ...` snippet only to get an Else element around the
      // copied statement text.
      final Else newElse = PhpPsiElementFactory.createFirstFromText(project, Else.class, "if ($a) else " + lastElseIfStatement.getText());
      if (newElse == null) return;

      lastElseIf.replace(newElse);
    }
  }

  private static class PhpReplaceBinaryExpressionWithOperandQuickFix extends LocalQuickFixOnPsiElement {
    private PhpReplaceBinaryExpressionWithOperandQuickFix(BinaryExpression parent, PhpExpressionAlwaysConstantEvaluator.ConstantValue value) {
      // Start element is the whole `??` expression and end element is the operand kept: left for
      // TRUE, otherwise right. Example: `$x ?? $y` with TRUE becomes `$x`.
      super(parent, value == TRUE ? parent.getLeftOperand() : parent.getRightOperand());
    }

    @NotNull
    @Override
    public String getText() {
      // The end element may no longer be available, in which case the generic label is shown.
      final PsiElement element = getEndElement();
      return element != null ? PhpBundle.message("intention.name.replace.coalesce.expression.with", element.getText()) :
             PhpBundle.message("intention.name.replace.coalesce.expression.with.operand");
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      startElement.replace(endElement);
    }

    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.name.replace.coalesce.expression.with.operand");
    }
  }

  /**
   * Puts an empty `default:` directly before the case. Because switch cases fall through, the
   * default then runs that case's body.
   */
  private static class PhpPrependDefaultCaseQuickFix extends LocalQuickFixOnPsiElement {
    private PhpPrependDefaultCaseQuickFix(PhpCase aCase) {
      super(aCase);
    }

    @NotNull
    @Override
    public String getFamilyName() {
      return getText();
    }

    @NotNull
    @Override
    public String getText() {
      return PhpBundle.message("intention.name.prepend.default.case");
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement aCase, @NotNull PsiElement endElement) {
      final PhpSwitch phpSwitch = PhpPsiUtil.getParentByCondition(aCase, PhpSwitch.INSTANCEOF);
      if (phpSwitch == null) return;

      if (phpSwitch.getDefaultCase() != null) {
        // An existing default is removed first, because a switch may hold only one default clause.
        phpSwitch.getDefaultCase().delete();
      }
      // Parses a throwaway switch only to get a `default:` element to copy; the assert holds
      // because the text contains one.
      final PhpCase defaultCase = PhpPsiElementFactory.createPhpPsiFromText(project, PhpSwitch.class, "switch($a) {default: }").getDefaultCase();
      assert defaultCase != null;
      phpSwitch.addBefore(defaultCase, aCase);
    }
  }

  /**
   * Replaces the flagged element with the PSI that the constant value creates; the label uses the
   * value's presentable name.
   */
  private final static class PhpReplaceWithConstantQuickFix extends LocalQuickFixOnPsiElement {
    private final PhpExpressionAlwaysConstantEvaluator.ConstantValue myValue;

    private PhpReplaceWithConstantQuickFix(PsiElement element, PhpExpressionAlwaysConstantEvaluator.ConstantValue value) {
      super(element);
      myValue = value;
    }

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("php.replace.with", myValue.getPresentableName());
    }

    @IntentionName
    @NotNull
    @Override
    public String getText() {
      return getFamilyName();
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      startElement.replace(myValue.createPsi(project));
    }
  }
}
