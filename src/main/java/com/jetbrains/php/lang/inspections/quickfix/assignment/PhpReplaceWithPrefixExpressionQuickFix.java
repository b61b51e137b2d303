/*
 * Builds a quick fix that swaps an assignment for a prefix increment or decrement of the same
 * variable. Subclasses supply the operator type of an assignment, the type that counts as plus,
 * and the operator text shown in the name. The constructor uses them once to fix the replacement
 * text and the display name. applyFix then parses that text into a unary expression that replaces
 * the problem element.
 */
package com.jetbrains.php.lang.inspections.quickfix.assignment;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public abstract class PhpReplaceWithPrefixExpressionQuickFix<F extends AssignmentExpression> implements LocalQuickFix {

  @Nls
  private final String myName;
  private final String myReplacementExpression;

  /**
   * Both values are computed here, so the abstract hooks run during superclass construction,
   * before any subclass field is set; implementations must not rely on their own instance state.
   */
  public PhpReplaceWithPrefixExpressionQuickFix(F assignment) {
    myReplacementExpression = getReplacementExpressionString(assignment);
    String operatorText = getToBeReplacedOperatorText(assignment);
    myName = PhpBundle.message("quickfix.replace.one.operator.with.another", operatorText, myReplacementExpression);
  }

  private @NotNull String getReplacementExpressionString(@NotNull F assignment) {
    PhpPsiElement variable = assignment.getVariable();
    assert variable != null;
    String variableName = variable.getText();
    IElementType operatorType = getOperatorType(assignment);
    // Any operator type other than the plus type yields "--"; for variable text $i and a plus
    // operator the result is "++$i".
    String prefix = operatorType.equals(getPlusOperatorType()) ? "++" : "--";
    return prefix + variableName;
  }


  public final @NotNull String getReplacementExpressionString() {
    return myReplacementExpression;
  }

  protected abstract @NotNull IElementType getOperatorType(@NotNull F assignment);

  protected abstract @NotNull IElementType getPlusOperatorType();

  @Contract(pure = true)
  protected abstract @NotNull String getToBeReplacedOperatorText(@NotNull F assignment);

  @Nls
  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    UnaryExpression newExpressionElement =
      PhpPsiElementFactory.createFromText(project, UnaryExpression.class, myReplacementExpression);
    assert newExpressionElement != null;
    // The descriptor's element is replaced as a whole, with no check that it is the assignment.
    PsiElement assignment = descriptor.getPsiElement();
    assignment.replace(newExpressionElement);
  }
}
