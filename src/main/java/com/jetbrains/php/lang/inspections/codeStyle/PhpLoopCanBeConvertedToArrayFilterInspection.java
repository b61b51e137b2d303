package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpConvertLoopToArrayFilterQuickFix;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports "foreach" loops that copy the elements meeting a condition, under their keys, into an array declared
 * empty right before the loop ("$r = []; foreach ($a as $k => $v) { if (c($v)) { $r[$k] = $v; } }"): array_filter()
 * says the same.
 */
public class PhpLoopCanBeConvertedToArrayFilterInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpForeach(ForeachStatement foreach) {
        String resultName = getEmptyArrayNameDeclaredBeforeLoop(foreach);
        Variable key = foreach.getKey();
        Variable value = foreach.getValue();
        // The key is required because array_filter keeps the original keys, matching "$r[$k] =
        // $v".
        if (resultName == null || key == null || value == null) return;
        PsiElement body = PhpLoopCanBeConvertedToArrayMapInspection.unwrapStatement(foreach.getStatement());
        // An else or elseif branch would do more than array_filter does, so such loops are not
        // reported.
        if (!(body instanceof If) || ((If)body).getElseBranch() != null || ((If)body).getElseIfBranches().length > 0) return;
        PsiElement then = PhpLoopCanBeConvertedToArrayMapInspection.unwrapStatement(((If)body).getStatement());
        // The then-branch must come down to a statement holding an assignment.
        AssignmentExpression copy = then instanceof Statement ? PsiTreeUtil.getChildOfType(then, AssignmentExpression.class) : null;
        if (copy == null || !(copy.getVariable() instanceof ArrayAccessExpression)) return;
        ArrayAccessExpression target = (ArrayAccessExpression)copy.getVariable();
        // The target must be the result array indexed by the loop key: "$r[$k]", not "$r[]" or
        // "$other[$k]".
        if (!hasName(target, resultName) || !accessByVariableName(target, key.getName())) return;
        // The loop value must be copied unchanged; "$r[$k] = $v * 2" is not a filter.
        if (!(copy.getValue() instanceof Variable) || !value.getName().equals(((Variable)copy.getValue()).getName())) return;
        holder.registerProblem(foreach.getFirstChild(), PhpBundle.message("inspection.message.loop.can.be.replaced.with.0", "array_filter"),
                               ProblemHighlightType.WEAK_WARNING, PhpConvertLoopToArrayFilterQuickFix.INSTANCE);
      }
    };
  }

  /** The name of the array that the statement right before the loop declares empty, or null. */
  public static @Nullable String getEmptyArrayNameDeclaredBeforeLoop(@NotNull PhpPsiElement loop) {
    // The nearest statement before the loop must be the empty-array declaration.
    Statement previous = PhpPsiUtil.getPrevSiblingByCondition(loop, Statement.INSTANCEOF);
    AssignmentExpression declaration = PhpLoopCanBeConvertedToArrayMapInspection.getEmptyArrayDeclaration(previous);
    PhpPsiElement variable = declaration != null ? declaration.getVariable() : null;
    return variable != null ? variable.getName() : null;
  }

  /** Whether the access is to the variable of that name ("$name[...]"). */
  public static boolean hasName(@Nullable ArrayAccessExpression access, @Nullable String name) {
    // The accessed array must be a plain variable; a property such as "$this->r[...]" does not
    // match.
    return access != null && name != null && access.getValue() instanceof Variable && name.equals(((Variable)access.getValue()).getName());
  }

  /** Whether the access is by the variable of that name ("$a[$name]"). */
  public static boolean accessByVariableName(@Nullable ArrayAccessExpression access, @Nullable String name) {
    if (access == null || name == null || access.getIndex() == null) return false;
    // The index must be a plain variable: "$a['k']" and "$a[]" (no index) give false.
    PsiElement index = access.getIndex().getValue();
    return index instanceof Variable && name.equals(((Variable)index).getName());
  }
}
