/*
 * Reports PHP for-loops whose body only writes a value into an array that was emptied just before
 * the loop, at the loop index, and offers to replace the loop with one array_fill call. The
 * visitor first checks the loop header. It needs a single assignment from a number or variable, a
 * single < or <= test of that same variable against a number or variable, and a single ++ of that
 * same variable. It then checks the body and the preceding empty-array statement using helpers
 * from the sibling array_filter and array_map inspections. The quick fix reads the same header
 * parts through the public getters, builds "$arr = array_fill(start, count, value);", puts it in
 * place of the loop and deletes the empty-array assignment.
 */
package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpConvertLoopToArrayMapQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.For;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Optional;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.util.ObjectUtils.tryCast;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.getParentByCondition;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.getPrevSiblingByCondition;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.isOfType;

/**
 * Inspection and a quick-fix that looks for for-loops that can be converted to array_fill.
 * There must be only one statement in the body of the for-loop. It must assign a value that does not depend on the loop index into an array
 * (that is declared as an empty array right before the loop) using the loop index (e.g. $a[$i] = 0), and the loop must count the index up
 * to a limit (e.g. for($i = 0; $i < 7; ++$i))
 */
public class PhpLoopCanBeConvertedToArrayFillInspection extends PhpInspection {
  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFor(For forStatement) {
        // A null result means the initializer is not exactly one assignment of a number or
        // variable, so the loop is ignored.
        Variable indexVariable = getInitialVariable(forStatement);
        if (indexVariable == null) {
          return;
        }

        // StringUtil.equals is null-safe, so a variable without a name never matches and the loop
        // is skipped.
        Variable comparedVariable = getConditionalVariable(forStatement);
        String indexVariableName = indexVariable.getName();
        if (comparedVariable == null || !StringUtil.equals(indexVariableName, comparedVariable.getName())) {
          return;
        }

        Variable incrementedVariable = getIncrementedVariable(forStatement);
        if (incrementedVariable == null || !StringUtil.equals(indexVariableName, incrementedVariable.getName())) {
          return;
        }

        // A null name means no empty-array declaration was found before the loop;
        // isArrayFillingByIndex then returns false.
        String emptyArrayVariableName = PhpLoopCanBeConvertedToArrayFilterInspection.getEmptyArrayNameDeclaredBeforeLoop(forStatement);
        if (isArrayFillingByIndex(PhpLoopCanBeConvertedToArrayMapInspection.unwrapStatement(forStatement.getStatement()), indexVariableName, emptyArrayVariableName)) {
          // The problem is anchored on the loop's first child; applyFix climbs from that element
          // back up to the enclosing For.
          holder.registerProblem(forStatement.getFirstChild(), PhpBundle.message("inspection.loop.can.be.converted.to.arrayfill"), PhpConvertLoopToArrayFillQuickFix.INSTANCE);
        }
      }
    };
  }

  /**
   * Accepts a body whose first child is a plain assignment "$arr[$i] = value", where $arr is the
   * emptied array and $i the loop index. The value must not read the index or the array being
   * filled. For example, $a[$i] = $b + 1 passes, while $a[$i] = $i * 2 fails because $i is
   * forbidden.
   */
  private static boolean isArrayFillingByIndex(@Nullable Statement statement, @NotNull String indexVariableName, @Nullable String emptyArrayVariableName) {
    if (statement == null || emptyArrayVariableName == null) {
      return false;
    }

    AssignmentExpression loopBody = tryCast(statement.getFirstPsiChild(), AssignmentExpression.class);
    // SelfAssignmentExpression passes the AssignmentExpression cast, so it has to be excluded here
    // explicitly.
    if (loopBody == null || loopBody instanceof SelfAssignmentExpression) {
      return false;
    }

    ArrayAccessExpression arrayAccessExpression = tryCast(loopBody.getVariable(), ArrayAccessExpression.class);
    return PhpLoopCanBeConvertedToArrayFilterInspection.hasName(arrayAccessExpression, emptyArrayVariableName)
           && PhpLoopCanBeConvertedToArrayFilterInspection.accessByVariableName(arrayAccessExpression, indexVariableName)
           && isScalarOrVariable(loopBody.getValue(), 0, indexVariableName, emptyArrayVariableName);
  }

  /**
   * Decides recursively whether an expression can be evaluated once and reused. Variables pass
   * unless their name is forbidden. Arrays, array accesses, unary, binary and ternary expressions
   * pass when all their parts pass. Any other PSI element passes unless it is a
   * ParameterListOwner. Null or non-PhpPsiElement input fails, and so does nesting deeper than 200
   * levels. For example, with $i forbidden, $x ? 1 : $y passes but $x ? $i : 0 fails.
   */
  public static boolean isScalarOrVariable(@Nullable PsiElement expression, int recursionLevel, String @NotNull ... forbiddenVariables) {
    if (recursionLevel > 200 || !(expression instanceof PhpPsiElement)) {
      return false;
    }

    if (expression instanceof Variable) {
      return !ContainerUtil.newHashSet(forbiddenVariables).contains(((Variable)expression).getName());
    } else if (expression instanceof ArrayCreationExpression) {
      // Each array element is checked through its value, and keyed elements through both key and
      // value, so both keys and values must pass.
      return StreamEx.of(expression.getChildren())
        .select(PhpPsiElement.class)
        .flatMap(c -> c instanceof ArrayHashElement
                      ? StreamEx.of(((ArrayHashElement)c).getKey(), ((ArrayHashElement)c).getValue())
                      : StreamEx.of(c.getFirstPsiChild()))
        .allMatch(c -> isScalarOrVariable(c, recursionLevel + 1, forbiddenVariables));
    } else if (expression instanceof ArrayAccessExpression) {
      // A missing index, as in $b[], makes the whole check fail.
      ArrayIndex index = ((ArrayAccessExpression)expression).getIndex();
      return isScalarOrVariable(((ArrayAccessExpression)expression).getValue(), recursionLevel + 1, forbiddenVariables)
             && index != null && isScalarOrVariable(index.getValue(), recursionLevel + 1, forbiddenVariables);
    } else if (expression instanceof UnaryExpression) {
      return isScalarOrVariable(((UnaryExpression)expression).getValue(), recursionLevel + 1, forbiddenVariables);
    } else if (expression instanceof BinaryExpression) {
      return isScalarOrVariable(((BinaryExpression)expression).getLeftOperand(), recursionLevel + 1, forbiddenVariables)
             && isScalarOrVariable(((BinaryExpression)expression).getRightOperand(), recursionLevel + 1, forbiddenVariables);
    } else if (expression instanceof TernaryExpression) {
      TernaryExpression ternaryExpression = (TernaryExpression) expression;
      // All three parts must pass; a null part fails through the instanceof check at the top.
      return isScalarOrVariable(ternaryExpression.getTrueVariant(), recursionLevel + 1, forbiddenVariables)
             && isScalarOrVariable(ternaryExpression.getFalseVariant(), recursionLevel + 1, forbiddenVariables)
             && isScalarOrVariable(ternaryExpression.getCondition(), recursionLevel + 1, forbiddenVariables);
    }

    // Remaining PSI nodes such as literals pass, but anything with a parameter list is rejected.
    return !(expression instanceof ParameterListOwner);
  }

  /**
   * Returns the variable only when the loop's update part is exactly one unary ++ on a plain
   * variable; $i += 1 or two update expressions give null.
   */
  @Nullable
  public static Variable getIncrementedVariable(@NotNull For forStatement) {
    PhpPsiElement[] repeatedExpressions = forStatement.getRepeatedExpressions();
    if (repeatedExpressions.length == 1) {
      UnaryExpression unaryExpression = tryCast(repeatedExpressions[0], UnaryExpression.class);
      if (unaryExpression != null && isOfType(unaryExpression.getOperation(), PhpTokenTypes.opINCREMENT)) {
        return tryCast(unaryExpression.getValue(), Variable.class);
      }
    }
    return null;
  }

  /**
   * Returns the assigned variable only when the initializer is exactly one assignment whose value
   * is a number or a variable, as in $i = 0 or $i = $start. Something like $i = count($a) gives
   * null. applyFix relies on the variable's parent being that assignment.
   */
  @Nullable
  public static Variable getInitialVariable(@NotNull For forStatement) {
    PhpPsiElement[] initialExpressions = forStatement.getInitialExpressions();
    if (initialExpressions.length == 1) {
      AssignmentExpression assignmentExpression = tryCast(initialExpressions[0], AssignmentExpression.class);
      if (assignmentExpression != null && isOfType(assignmentExpression.getValue(), PhpElementTypes.NUMBER, PhpStubElementTypes.VARIABLE)) {
        return tryCast(assignmentExpression.getVariable(), Variable.class);
      }
    }
    return null;
  }

  /**
   * Returns the left operand only for a single condition using < or <= with a number or variable
   * on the right. $i < 7 yields $i, while 7 > $i yields null.
   */
  @Nullable
  public static Variable getConditionalVariable(@NotNull For forStatement) {
    PhpPsiElement[] conditionalExpressions = forStatement.getConditionalExpressions();
    if (conditionalExpressions.length == 1) {
      BinaryExpression binaryExpression = tryCast(conditionalExpressions[0], BinaryExpression.class);
      if (binaryExpression != null
          && isOfType(binaryExpression.getOperation(), PhpTokenTypes.opLESS, PhpTokenTypes.opLESS_OR_EQUAL)
          && isOfType(binaryExpression.getRightOperand(), PhpElementTypes.NUMBER, PhpStubElementTypes.VARIABLE)) {
        return tryCast(binaryExpression.getLeftOperand(), Variable.class);
      }
    }
    return null;
  }

  /**
   * Stateless, so one shared instance serves every registered problem.
   */
  private static class PhpConvertLoopToArrayFillQuickFix extends PhpQuickFixBase {
    private static final PhpConvertLoopToArrayFillQuickFix INSTANCE = new PhpConvertLoopToArrayFillQuickFix();

    @Nls
    @NotNull
    public String getFamilyName() {
      return PhpBundle.message("quickfix.convert.loop.to.arrayfilll");
    }

    /**
     * Every piece is read again from the PSI tree, and any lookup that yields null ends the fix
     * with the code left unchanged.
     */
    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      For forStatement = getParentByCondition(descriptor.getStartElement(), false, For.INSTANCEOF);
      if (forStatement == null) {
        return;
      }

      // Expected to be the "$arr = []" statement, found again as the nearest preceding statement
      // sibling.
      Statement prevStatement = getPrevSiblingByCondition(forStatement, Statement.INSTANCEOF);
      PhpPsiElement resultArray = Optional.ofNullable(PhpLoopCanBeConvertedToArrayMapInspection.getEmptyArrayDeclaration(prevStatement))
                                          .map(AssignmentExpression::getVariable)
                                          .orElse(null);
      // The name stays null when the previous statement is not an empty-array declaration, and the
      // fix then stops.
      String resultArrayName = Optional.ofNullable(resultArray).map(PhpPsiElement::getName).orElse(null);
      if (resultArrayName == null) {
        return;
      }

      Variable initialVariable = getInitialVariable(forStatement);
      // The variable returned by getInitialVariable is the left side of the single initial
      // assignment, so its parent gives back the start value.
      AssignmentExpression initialAssignment = initialVariable != null ? tryCast(initialVariable.getParent(), AssignmentExpression.class) : null;
      PhpPsiElement initialValue = initialAssignment != null ? initialAssignment.getValue() : null;
      if (initialValue == null) return;

      Variable conditionalVariable = getConditionalVariable(forStatement);
      BinaryExpression condition = conditionalVariable != null ? tryCast(conditionalVariable.getParent(), BinaryExpression.class) : null;
      if (condition == null) return;
      // With <= the limit itself is filled, so the element count gains one.
      boolean includingLimit = isOfType(condition.getOperation(), PhpTokenTypes.opLESS_OR_EQUAL);

      PsiElement limitValue = condition.getRightOperand();
      if (limitValue == null) return;

      PsiElement pushValue = PhpConvertLoopToArrayMapQuickFix.getArrayPushValue(forStatement.getStatement());
      if (pushValue == null) return;

      // Each argument is the source text of its PSI element, copied unchanged into the generated
      // call.
      Statement arrayFillStatement = createArrayFillStatement(project, pushValue.getText(), resultArrayName,
                                                              initialValue.getText(), limitValue.getText(), includingLimit);

      if (arrayFillStatement != null) {
        // insert new statement and remove empty array assignment
        PhpLangUtil.addCopiedCommentsBeforeElement(forStatement);
        // The loop is replaced first, and only then is the now-redundant empty-array assignment
        // removed.
        forStatement.replace(arrayFillStatement);
        prevStatement.delete();
      }
    }

    /**
     * Count is limit minus start, plus one for <=. With two integer literals it is computed: start
     * 0, limit 7 and < give "$a = array_fill(0, 7, v);", and <= gives 8. If either text starts
     * with "$", the count stays an expression, such as "$n-0+1". Number text that Integer.parseInt
     * cannot read, like 7.5, 0x10 or a value past int range, throws NumberFormatException. The
     * method then returns null and the fix makes no change.
     */
    @Nullable
    private static Statement createArrayFillStatement(@NotNull Project project,
                                                      @NotNull String pushValue,
                                                      @NotNull String arrayName,
                                                      @NotNull String initialValueText,
                                                      @NotNull String limitValueText,
                                                      boolean includeLimit) {
      try {
        String arraySize =
          (limitValueText.startsWith("$") || initialValueText.startsWith("$")) ?
          limitValueText + "-" + initialValueText + (includeLimit ? "+1" : "") :
          String.valueOf(Integer.parseInt(limitValueText) - Integer.parseInt(initialValueText) + (includeLimit ? 1 : 0));

        // The statement is built as PHP source text and then parsed into PSI by the element
        // factory.
        String arrayFill = String.format("$%s = array_fill(%s, %s, %s);", arrayName, initialValueText, arraySize, pushValue);

        return PhpPsiElementFactory.createStatement(project, arrayFill);
      }
      catch (NumberFormatException exception) {
        return null;
      }
    }
  }
}
