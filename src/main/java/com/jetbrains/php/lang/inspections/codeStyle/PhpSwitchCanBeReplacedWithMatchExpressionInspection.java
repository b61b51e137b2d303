/*
 * Reports PHP switch statements in which every branch is one statement of a single kind (the
 * default may instead throw), and rewrites them into a PHP 8 match expression. The kinds are an
 * assignment to one target, a return, an echo, a print, a throw, or an always-throwing call. The
 * visitor gathers branches through PhpReplaceSwitchWithIfIntention.collectBranches and checks them
 * with canBeReplacedWithMatchExpression. destructureStatement splits each branch body into the
 * element that sets its kind and the expression that becomes the arm value. The quick fix writes
 * prefix text from the first branch plus generated match text, replaces the switch, then may fold
 * an earlier assignment or a following return into a new default arm.
 */
package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpHostInstruction;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.inspections.probablyBug.PhpUncoveredEnumCasesInspection.PhpAddMissingEnumCasesQuickFix;
import com.jetbrains.php.lang.intentions.PhpReplaceIfWithSwitchIntention.ControlStatementBranch;
import com.jetbrains.php.lang.intentions.PhpReplaceSwitchWithIfIntention;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpEchoStatement;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.PhpPrintExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpCustomFunctionPredicateIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFunctionAlwaysThrowsIndex;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.util.ObjectUtils.tryCast;

/**
 * Active only from PHP 8.0 (see getMinimumSupportedLanguageLevel); the visitor and the quick fix
 * share the static helpers below.
 */
public class PhpSwitchCanBeReplacedWithMatchExpressionInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpSwitch(PhpSwitch switchStatement) {
        // Without an argument there is no match subject, and getMatchExpressionText asserts that
        // the argument is non-null.
        if (switchStatement.getArgument() == null) return;
        List<? extends ControlStatementBranch> branches = PhpReplaceSwitchWithIfIntention.collectBranches(holder.getProject(), switchStatement);
        // canBeReplacedWithMatchExpression reads branches.get(0), so an empty list must be
        // rejected before it is called.
        if (branches.isEmpty()) return;

        // A default case is accepted only as the last case; a default placed earlier leaves the
        // switch unreported.
        PhpCase defaultCase = switchStatement.getDefaultCase();
        if (defaultCase != null) {
          PhpCase lastCase = ArrayUtil.getLastElement(switchStatement.getAllCases());
          if (lastCase != defaultCase) return;
        }

        if (!canBeReplacedWithMatchExpression(switchStatement, branches, defaultCase)) return;

        // The problem is anchored at the switch's first child, and the quick fix climbs from that
        // element back to the enclosing PhpSwitch.
        holder.registerProblem(switchStatement.getFirstChild(), PhpBundle.message("inspection.message.switch.can.be.replaced.with.match"),
                               PhpReplaceSwitchWithMatchExpressionFix.INSTANCE);
      }
    };
  }

  /**
   * Judges every branch against the first branch's destructured kind. Each branch needs a single
   * body statement whose destructured element has the same PSI class as the first one. Only the
   * default branch may instead be a throw or an always-throwing call. Assignments must also share
   * operator and target, so case 1: $x = 1; next to case 2: $y = 2; fails.
   */
  static boolean canBeReplacedWithMatchExpression(PsiElement controlStatement,
                                                   List<? extends ControlStatementBranch> branches,
                                                   PsiElement defaultBranch) {
    ControlStatementBranch firstBranch = branches.get(0);
    if (firstBranch.getOnlyBodyStatement() == null) {
      return false;
    }

    PsiElement firstCaseLeftHandSide = destructureStatement(firstBranch.getOnlyBodyStatement()).getFirst();
    if (firstCaseLeftHandSide == null) {
      return false;
    }

    // A missing default is tolerated only for a return kind when the statement after the switch is
    // a return that the quick fix can turn into the default arm.
    if (isDefaultCaseNeededForProperExtraction(firstCaseLeftHandSide) && 
        defaultBranch == null &&
        !(firstCaseLeftHandSide instanceof PhpReturn && hasSuitableReturnForDefaultArmAfter(controlStatement))) {
      return false;
    }

    for (final ControlStatementBranch branch : branches) {
      if (branch.getOnlyBodyStatement() == null) {
        return false;
      }

      PsiElement leftHandSide = destructureStatement(branch.getOnlyBodyStatement()).getFirst();
      if (leftHandSide == null) {
        return false;
      }
      // Classes are compared exactly rather than with instanceof, so a return branch and an echo
      // branch never mix.
      if (leftHandSide.getClass() != firstCaseLeftHandSide.getClass() &&
          !(branch.isDefault() && isAlwaysThrowExpression(leftHandSide))) {
        return false;
      }

      if (leftHandSide instanceof AssignmentExpression &&
          !isHomogeneousAssignments(firstCaseLeftHandSide, leftHandSide)) {
        return false;
      }
    }

    return true;
  }

  /**
   * True for a throw expression, or for a function call that the always-throws index matches
   * through matchesHierarchyAware.
   */
  private static boolean isAlwaysThrowExpression(PsiElement element) {
    if (element instanceof FunctionReference) {
      return PhpCustomFunctionPredicateIndex.matchesHierarchyAware(((FunctionReference)element), PhpFunctionAlwaysThrowsIndex.class);
    }
    return element instanceof PhpThrowExpression;
  }

  /**
   * True when the next non-whitespace sibling is a return that either has a value or sits in a
   * function with no declared return type, where a bare return stands for null; the quick fix
   * moves that return into the default arm.
   */
  private static boolean hasSuitableReturnForDefaultArmAfter(PsiElement element) {
    PhpReturn phpReturn = tryCast(PhpPsiUtil.getNextSiblingIgnoreWhitespace(element, true), PhpReturn.class);
    Function function = PhpPsiUtil.getParentByCondition(phpReturn, Function.INSTANCEOF);
    return phpReturn != null &&
           (phpReturn.getArgument() != null || 
            (function != null && function.getTypeDeclaration() == null));
  }

  /**
   * Same PSI class, the same compound operator if any, and the same target: variables by name,
   * fields and array elements by text. For example, $a += 1 and $a -= 2 fail on the operator,
   * while $this->x = 1 and $this -> x = 2 pass.
   */
  public static boolean isHomogeneousAssignments(PsiElement patternAssignment,
                                                 PsiElement assignment) {
    if (patternAssignment.getClass() != assignment.getClass()) {
      return false;
    }

    if (patternAssignment instanceof SelfAssignmentExpression &&
        assignment instanceof SelfAssignmentExpression &&
        ((SelfAssignmentExpression)patternAssignment).getOperationType() !=
        ((SelfAssignmentExpression)assignment).getOperationType()) {
      return false;
    }

    // Guards the casts below: a pair that is not two assignments is never homogeneous.
    if (!(patternAssignment instanceof AssignmentExpression) ||
        !(assignment instanceof AssignmentExpression)) {
      return false;
    }

    PhpPsiElement patternVariable = ((AssignmentExpression)patternAssignment).getVariable();
    PhpPsiElement variable = ((AssignmentExpression)assignment).getVariable();
    if (patternVariable instanceof FieldReference && variable instanceof FieldReference) {
      // Field and array access targets are compared by text,
      // ignoring whitespace.
      return StringUtil.equalsIgnoreWhitespaces(patternVariable.getText(), variable.getText());
    }
    if (patternVariable instanceof ArrayAccessExpression && variable instanceof ArrayAccessExpression) {
      return StringUtil.equalsIgnoreWhitespaces(patternVariable.getText(), variable.getText());
    }
    // Mixed target kinds, such as a variable against a field reference, fall through to false.
    return (patternVariable instanceof Variable &&
            variable instanceof Variable &&
            ((Variable)variable).getName().equals(((Variable)patternVariable).getName()));
  }

  /**
   * Kinds that, without a default arm, would make a match act differently from the switch on an
   * unmatched subject, because a switch simply does nothing while a match with no matching arm
   * throws.
   */
  private static boolean isDefaultCaseNeededForProperExtraction(PsiElement firstCaseLeftHandSide) {
    return firstCaseLeftHandSide instanceof PhpReturn ||
           firstCaseLeftHandSide instanceof PhpEchoStatement ||
           firstCaseLeftHandSide instanceof PhpPrintExpression || 
           firstCaseLeftHandSide instanceof PhpThrowExpression ||
           firstCaseLeftHandSide instanceof AssignmentExpression;
  }

  /**
   * Returns a pair: the element that fixes the kind and, through getLeftHandSideText, the prefix
   * written before match; and the expression that becomes the arm value. Checks run in order:
   * assignment, return, throw, lone always-throwing call, echo, print. Pair.empty() means the
   * statement cannot become an arm. Example: return $a + 1; gives the return statement and $a + 1.
   */
  public static @NotNull Pair<@Nullable PsiElement, @Nullable PhpExpression> destructureStatement(@NotNull PsiElement statement) {
    PsiElement firstChild = statement.getFirstChild();
    if (firstChild instanceof AssignmentExpression) {
      return destructureAssignment(((AssignmentExpression)firstChild));
    }
    if (statement instanceof PhpReturn) {
      PhpExpression argument = tryCast(((PhpReturn)statement).getArgument(), PhpExpression.class);
      // A bare return is usable only in a function with no declared return type; it is treated as
      // return null, so a synthetic null constant becomes the arm value.
      if (argument == null) {
        Function function = PhpPsiUtil.getParentByCondition(statement, Function.INSTANCEOF);
        if (function == null || function.getTypeDeclaration() != null) {
          return Pair.empty();
        }
        argument = PhpPsiElementFactory.createConstantReference(statement.getProject(), "null");
      }

      return Pair.create(statement, argument);
    }
    if (firstChild instanceof PhpThrowExpression) {
      PhpExpression argument = tryCast(((PhpThrowExpression)firstChild).getArgument(), PhpExpression.class);
      if (argument == null) {
        return Pair.empty();
      }

      return Pair.create(firstChild, argument);
    }
    // The call must be the statement's only expression; it is both the kind element and the arm
    // value.
    if (firstChild instanceof FunctionReference &&
        isSimpleStatementWithSingleExpression(statement) &&
        isAlwaysThrowExpression(firstChild)) {
      return Pair.create(firstChild, (FunctionReference)firstChild);
    }
    if (statement instanceof PhpEchoStatement) {
      // Only the first echo argument is taken as the arm value.
      PhpExpression argument = tryCast(ArrayUtil.getFirstElement(((PhpEchoStatement)statement).getArguments()), PhpExpression.class);
      if (argument == null) {
        return Pair.empty();
      }

      return Pair.create(statement, argument);
    }
    if (firstChild instanceof PhpPrintExpression) {
      PhpExpression argument = tryCast((((PhpPrintExpression)firstChild).getArgument()), PhpExpression.class);
      if (argument == null) {
        return Pair.empty();
      }

      return Pair.create(firstChild, argument);
    }

    return Pair.empty();
  }

  /**
   * True for a Statement for which getOnlyPsiChild finds a single PSI child, so the call makes up
   * the whole statement.
   */
  private static boolean isSimpleStatementWithSingleExpression(@NotNull PsiElement statement) {
    return statement instanceof Statement && PhpPsiUtil.getOnlyPsiChild((Statement)statement, PsiElement.class) != null;
  }

  /**
   * Gives (assignment, assigned value) for a plain or compound assignment to a variable, field or
   * array element. Null-coalescing assignments, by-reference assignments, values that are not a
   * PhpExpression and any other target yield Pair.empty().
   */
  public static @NotNull Pair<@Nullable PsiElement, @Nullable PhpExpression> destructureAssignment(@NotNull AssignmentExpression assignment) {
    if (isNullCoalesceAssignment(assignment) || PhpWorkaroundUtil.isAssignByReference(assignment)) {
      return Pair.empty();
    }
    PhpExpression value = tryCast(assignment.getValue(), PhpExpression.class);
    if (value == null) {
      return Pair.empty();
    }

    PhpPsiElement variable = assignment.getVariable();
    if (!(variable instanceof Variable) &&
        !(variable instanceof FieldReference) &&
        !(variable instanceof ArrayAccessExpression)) {
      return Pair.empty();
    }
    return Pair.create(assignment, value);
  }

  /**
   * Matches only the ??= compound assignment.
   */
  private static boolean isNullCoalesceAssignment(@NotNull PsiElement expr) {
    return expr instanceof SelfAssignmentExpression &&
           ((SelfAssignmentExpression)expr).getOperationType() == PhpTokenTypes.opCOALESCE_ASGN;
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    // match expressions exist from PHP 8.0, so the inspection is off for lower language levels.
    return PhpLanguageLevel.PHP800;
  }


  /**
   * The static applyFix overload takes the statement, subject and branches directly, so it needs
   * neither a ProblemDescriptor nor a PhpSwitch.
   */
  public static class PhpReplaceSwitchWithMatchExpressionFix implements LocalQuickFix {

    /**
     * Holds no state, so one shared instance is registered with every problem.
     */
    private static final LocalQuickFix INSTANCE = new PhpReplaceSwitchWithMatchExpressionFix();

    @Override
    public @NotNull @IntentionFamilyName String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.switch.with.match.expression");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The start element is the switch's first child registered by the visitor; branches are
      // collected again here rather than handed over from the visitor.
      PhpSwitch switchStatement = PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), PhpSwitch.INSTANCEOF);
      assert switchStatement != null;
      final List<? extends ControlStatementBranch> branches =
        PhpReplaceSwitchWithIfIntention.collectBranches(project, switchStatement);
      if (branches.isEmpty()) return;

      applyFix(project, switchStatement, switchStatement.getArgument(), branches);
    }

    /**
     * Builds prefix plus match text, parses it as one statement and replaces the original with it.
     * For example, case 1: $x = 'a'; break; default: $x = 'b'; becomes
     * $x=match($a){1=>'a',default=>'b',};. Afterwards a plain assignment may absorb an earlier
     * assignment, or a return may absorb the return that follows it.
     */
    public static void applyFix(@NotNull Project project,
                                PsiElement switchStatement,
                                PsiElement argument,
                                List<? extends ControlStatementBranch> branches) {
      String matchText = getMatchExpressionText(argument, branches);
      if (matchText == null) return;
      // The prefix comes only from the first branch; the eligibility check requires the other
      // branches to match its kind.
      String leftHandSideText = getLeftHandSideText(destructureStatement(branches.get(0).getOnlyBodyStatement()).getFirst());
      if (leftHandSideText == null) return;
      PsiElement newStatement = switchStatement.replace(PhpPsiElementFactory.createStatement(project, leftHandSideText + matchText));
      PhpMatchExpression matchExpression = PsiTreeUtil.findChildOfAnyType(newStatement, PhpMatchExpression.class);
      assert matchExpression != null;

      AssignmentExpression assignmentExpression = PhpPsiUtil.getChildByCondition(newStatement, AssignmentExpression.INSTANCEOF);
      // Compound assignments read the variable's earlier value, so that earlier assignment has to
      // stay where it is.
      if (assignmentExpression != null &&
          !(assignmentExpression instanceof SelfAssignmentExpression)) {
        tryMoveOuterAssignmentToDefaultArm(assignmentExpression, matchExpression);
      } else if (newStatement instanceof PhpReturn &&
                 hasSuitableReturnForDefaultArmAfter(newStatement) &&
                 matchExpression.getDefaultMatchArm() == null) {
        replaceOuterReturnWithDefaultArm(project, newStatement, matchExpression);
      }
    }

    /**
     * Makes default => value from the return after the new statement (null when that return is
     * bare), appends it and deletes that return. Example: return match($a){1=>'x',}; return 'y';
     * becomes return match($a){1=>'x',default=>'y',};.
     */
    private static void replaceOuterReturnWithDefaultArm(@NotNull Project project,
                                                         @NotNull PsiElement newStatement,
                                                         @NotNull PhpMatchExpression matchExpression) {
      PhpReturn phpReturn = (PhpReturn)PhpPsiUtil.getNextSiblingByCondition(newStatement, PhpReturn.INSTANCEOF);
      assert phpReturn != null;
      PsiElement argument = phpReturn.getArgument();
      PhpMatchArm defaultArm =
        PhpPsiElementFactory.createMatchArm(project, "default", argument != null ? argument.getText() : "null");

      PhpAddMissingEnumCasesQuickFix.appendMatchArm(project, matchExpression, defaultArm);

      phpReturn.delete();
    }

    /**
     * Only plain variable targets are handled. Given an earlier side-effect-free assignment and no
     * default arm, its value becomes default => value and its statement is deleted. With a default
     * arm, every match path assigns, so the earlier statement is just deleted. Example: $x = 0; $x
     * = match($a){1=>2,}; becomes $x = match($a){1=>2,default=>0,};.
     */
    private static void tryMoveOuterAssignmentToDefaultArm(@NotNull AssignmentExpression expression,
                                                           @NotNull PhpMatchExpression matchExpression) {
      PhpPsiElement variable = expression.getVariable();
      if (!(variable instanceof Variable)) {
        return;
      }
      Pair<PsiElement, PsiElement> prevAssignmentToValue = getPrevAssignmentStatementToAssignedValue(expression);
      PsiElement value = prevAssignmentToValue.getSecond();
      if (value == null) {
        return;
      }
      if (matchExpression.getDefaultMatchArm() != null) {
        if (!(expression instanceof SelfAssignmentExpression)) {
          prevAssignmentToValue.getFirst().delete();
        }
        return;
      }

      PhpMatchArm defaultArm = PhpPsiElementFactory.createMatchArm(expression.getProject(), "default", value.getText());

      PhpAddMissingEnumCasesQuickFix.appendMatchArm(expression.getProject(), matchExpression, defaultArm);

      prevAssignmentToValue.getFirst().delete();
    }

    public static @NotNull Pair<PsiElement, PsiElement> getPrevAssignmentStatementToAssignedValue(AssignmentExpression assignmentExpression) {
      // The assignment itself is the boundary statement, and its own target is the variable traced
      // back.
      return getPrevAssignmentStatementToAssignedValue(assignmentExpression, assignmentExpression.getVariable());
    }

    /**
     * Walks control flow backwards from the variable's access instruction and returns (earlier
     * statement, its assigned value), or Pair.empty() when no access instruction exists or the
     * nearest earlier access is unsuitable.
     */
    public static @NotNull Pair<PsiElement, PsiElement> getPrevAssignmentStatementToAssignedValue(PsiElement statement,
                                                                                                  PhpPsiElement variable) {
      final PhpAccessVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction(variable, PhpAccessVariableInstruction.class);
      if (instruction == null) {
        return Pair.empty();
      }

      final Ref<Pair<PsiElement, PsiElement>> prevStatementToValueRef = Ref.create(Pair.empty());
      PhpControlFlowUtil.processPreviousVariableAccesses(instruction, false, new PhpInstructionProcessor() {
        @Override
        public boolean processHostInstruction(PhpHostInstruction instruction) {
          // The upward search from the anchor stops at the first Statement other than statement,
          // so only host instructions belonging to statement itself are delegated; the others
          // return false and leave the result empty.
          PsiElement parentStatement = PhpPsiUtil.getParentByCondition(instruction.getAnchor(), true, 
                                                                       (e) -> e == statement, 
                                                                       (e) -> e != statement && e instanceof Statement);
          if (parentStatement == null) {
            return false;
          }

          return super.processHostInstruction(instruction);
        }

        @Override
        public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
          AssignmentExpression prevExpression =
            PhpPsiUtil.getParentByCondition(instruction.getAnchor(), AssignmentExpression.INSTANCEOF);
          // Only a write made by a plain = assignment qualifies; reads and compound assignments
          // return false without setting the result.
          if (!instruction.getAccess().isWrite() ||
              prevExpression == null ||
              prevExpression instanceof SelfAssignmentExpression) {
            return false;
          }
          PhpPsiElement variableToMove = prevExpression.getVariable();
          if (variableToMove == null ||
              !PhpLangUtil.equalsVariableNames(variable.getName(), variableToMove.getName())) {
            return false;
          }
          PhpPsiElement value = prevExpression.getValue();
          // In the default arm the value is evaluated only when no arm matches, so a value that
          // may have side effects is rejected.
          if (value == null || PhpSideEffectDetector.canContainSideEffect(value)) {
            return false;
          }
          Statement prevStatement = PhpPsiUtil.getParentByCondition(prevExpression, Statement.INSTANCEOF);
          if (prevStatement == null) {
            return false;
          }

          // Records the nearest suitable assignment and, like every other path here, returns
          // false, so older writes are not taken.
          prevStatementToValueRef.set(Pair.create(prevStatement, value));
          return false;
        }
      });
      return prevStatementToValueRef.get();
    }

    /**
     * Gives $name plus operator for variable targets, target text plus operator for fields and
     * array elements, and otherwise the first child's text plus a space, such as the return, echo,
     * print or throw keyword. Example: $total .= 'a' gives $total.=. A null element gives null,
     * which makes applyFix stop.
     */
    public static @Nullable String getLeftHandSideText(@Nullable PsiElement element) {
      if (element == null) {
        return null;
      }

      if (element instanceof AssignmentExpression) {
        PhpPsiElement variable = ((AssignmentExpression)element).getVariable();
        if (variable instanceof Variable) {
          return "$" + ((Variable)variable).getName() + getAssignOpText(element);
        }
        if (variable instanceof FieldReference) {
          return variable.getText() + getAssignOpText(element);
        }
        if (variable instanceof ArrayAccessExpression) {
          return variable.getText() + getAssignOpText(element);
        }
      }
      else if (element instanceof FunctionReference) {
        // An always-throwing call is used as the arm value itself, so the match stands alone
        // without a prefix.
        return "";
      }

      return element.getFirstChild().getText() + " ";
    }

    /**
     * A compound assignment keeps its own operator text; anything else, including a compound
     * assignment whose operation is null, gets =.
     */
    public static String getAssignOpText(@NotNull PsiElement element) {
      if (element instanceof SelfAssignmentExpression) {
        PsiElement op = ((SelfAssignmentExpression)element).getOperation();
        if (op != null) {
          return op.getText();
        }
      }

      return "=";
    }

    /**
     * Emits match(subject){values=>expr,...,default=>expr,}; with case values joined by commas and
     * a comma after every arm. Returns null as soon as a branch has no arm value.
     */
    private static @Nullable String getMatchExpressionText(PsiElement argument, List<? extends ControlStatementBranch> branches) {
      assert argument != null;
      StringBuilder matchBuilder = new StringBuilder("match(" + argument.getText() + "){");

      // When every branch throws, the prefix is already throw, so the arms hold only the thrown
      // values.
      boolean allThrows = ContainerUtil.all(branches, 
                                            branch -> destructureStatement(branch.getOnlyBodyStatement()).getFirst()
                                              instanceof PhpThrowExpression);
      for (ControlStatementBranch branch : branches) {
        Pair<PsiElement, PhpExpression> destructuredStatement = destructureStatement(branch.getOnlyBodyStatement());
        PhpExpression expression = destructuredStatement.getSecond();

        if (expression == null) {
          return null;
        }

        if (branch.isDefault()) {
          matchBuilder.append("default");
        }
        else {
          matchBuilder.append(StringUtil.join(branch.getValues(), ","));
        }
        matchBuilder.append("=>");
        // Otherwise a throwing default arm needs its own throw keyword, since throw is an
        // expression in PHP 8. Example: case 1: return 'a'; default: throw new E(); gives return
        // match($a){1=>'a',default=>throw new E(),};.
        if (!allThrows && branch.isDefault() && destructuredStatement.getFirst() instanceof PhpThrowExpression) {
          matchBuilder.append("throw ");
        }
        matchBuilder.append(expression.getText());
        matchBuilder.append(",");
      }

      matchBuilder.append("};");

      return matchBuilder.toString();
    }
  }
}
