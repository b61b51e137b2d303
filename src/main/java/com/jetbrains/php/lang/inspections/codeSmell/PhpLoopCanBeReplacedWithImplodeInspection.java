package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.PhpLoop;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports {@code foreach ($items as $item) { $s .= $item; }}: the loop only glues the values
 * together, which {@code implode('', $items)} does in one call. When the loop is preceded by
 * {@code $s = '';} the two statements become {@code $s = implode('', $items);}, otherwise the
 * result is appended with {@code .=}.
 */
public class PhpLoopCanBeReplacedWithImplodeInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpForeach(ForeachStatement foreach) {
        if (getConcatenation(foreach) != null) {
          // Only the loop's first token, the "foreach" keyword, is highlighted; the fix finds the
          // loop again as that token's parent.
          holder.registerProblem(foreach.getFirstChild(), PhpBundle.message("inspection.message.loop.can.be.replaced.with.implode"),
                                 ProblemHighlightType.WEAK_WARNING, new PhpReplaceLoopWithImplodeQuickFix());
        }
      }
    };
  }

  /** The single {@code $s .= $value;} of a key-less foreach whose target is not the loop value itself. */
  private static @Nullable SelfAssignmentExpression getConcatenation(@NotNull ForeachStatement foreach) {
    // Only "foreach ($array as $value)": a key, a missing value or a missing array gives null.
    if (foreach.getKey() != null || foreach.getValue() == null || foreach.getArray() == null) return null;
    final SelfAssignmentExpression expression = PhpLoopCanBeReplacedWithStrRepeatInspection.getSingleExpression(foreach, SelfAssignmentExpression.class);
    // Only ".="; any other compound assignment gives null.
    if (expression == null || expression.getOperationType() != PhpTokenTypes.opCONCAT_ASGN) return null;
    final PhpPsiElement target = expression.getVariable();
    // Both sides must be plain variables, so "$s[] .= $v" and "$s .= $v . ','" are not matched.
    if (!(target instanceof Variable) || !(expression.getValue() instanceof Variable)) return null;
    final String valueName = foreach.getValue().getName();
    // The appended value must be the loop value itself.
    if (valueName == null || !valueName.equals(((Variable)expression.getValue()).getName())) return null;
    // "$v .= $v" and a by-reference loop value ("as &$v") are excluded.
    if (valueName.equals(((Variable)target).getName()) || isReference(foreach)) return null;
    return expression;
  }

  private static boolean isReference(@NotNull ForeachStatement foreach) {
    // The "&" token just before the value variable marks "as &$v".
    final PsiElement prev = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(foreach.getValue(), true);
    return prev != null && "&".equals(prev.getText());
  }

  /**
   * The assignment to the same variable in the statement right before the loop that holds the
   * expression, e.g. {@code $s = '';} before {@code foreach (...) { $s .= $v; }}; null when there
   * is none. The flag is set when the variable is also used elsewhere in the loop, so the
   * initializer has to stay.
   */
  public static @Nullable AssignmentExpression getPrevAssignment(@NotNull PsiElement variable,
                                                                 @NotNull PsiElement expression,
                                                                 @NotNull Ref<Boolean> leaveInitializer) {
    // The nearest loop strictly above the expression; without one there is no initializer to look
    // for.
    final PsiElement loop = PhpPsiUtil.getParentByCondition(expression, true, e -> e instanceof PhpLoop, null);
    if (loop == null) return null;
    final String name = variable instanceof Variable ? ((Variable)variable).getName() : null;
    if (name != null) {
      // Any other occurrence of the name in the loop, outside the target itself, means the
      // variable is used elsewhere, so its initializer has to stay.
      for (Variable other : PsiTreeUtil.findChildrenOfType(loop, Variable.class)) {
        if (name.equals(other.getName()) && other != variable && !PsiTreeUtil.isAncestor(variable, other, false)) {
          leaveInitializer.set(true);
          break;
        }
      }
    }
    // Whitespace and comments between the initializer and the loop are skipped.
    PsiElement prev = loop.getPrevSibling();
    while (prev instanceof PsiWhiteSpace || prev instanceof PsiComment) prev = prev.getPrevSibling();
    if (!(prev instanceof Statement)) return null;
    final PsiElement[] children = prev.getChildren();
    // The statement must hold exactly one plain assignment; "$s .= '';" is not an initializer.
    if (children.length != 1 || !(children[0] instanceof AssignmentExpression assignment) ||
        assignment instanceof SelfAssignmentExpression) {
      return null;
    }
    // The assignment must be to the same variable as the target.
    return PhpPsiUtil.areElementsEquivalent(assignment.getVariable(), variable) ? assignment : null;
  }

  private static final class PhpReplaceLoopWithImplodeQuickFix implements LocalQuickFix {
    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.implode.call");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      final PsiElement element = descriptor.getPsiElement();
      if (element == null || !(element.getParent() instanceof ForeachStatement foreach)) return;
      final SelfAssignmentExpression expression = getConcatenation(foreach);
      if (expression == null) return;
      // Both texts are read before anything is deleted or replaced.
      final String target = expression.getVariable().getText();
      final String array = foreach.getArray().getText();
      final Ref<Boolean> leaveInitializer = new Ref<>(false);
      final AssignmentExpression assignment = getPrevAssignment(expression.getVariable(), expression, leaveInitializer);
      final String text;
      // Only an unused '' initializer lets the statements merge: "$s = ''; foreach ($a as $v) { $s
      // .= $v; }" becomes "$s = implode('', $a);". Otherwise ".=" keeps whatever $s held before.
      if (!leaveInitializer.get() && assignment != null &&
          PhpConcatenationWithEmptyStringCanBeInlinedInspection.isEmptyStringLiteral(assignment.getValue())) {
        // The whole statement holding the assignment is deleted, so no empty ";" is left behind.
        assignment.getParent().delete();
        text = String.format("%s = implode('', %s);", target, array);
      }
      else {
        text = String.format("%s .= implode('', %s);", target, array);
      }
      // The parsed text is searched for this class: ".=" parses as a SelfAssignmentExpression, "="
      // as an AssignmentExpression.
      final Class<? extends PhpPsiElement> type = text.contains(".=") ? SelfAssignmentExpression.class : AssignmentExpression.class;
      // The parent of the expression is its statement, so the loop is replaced by a whole
      // statement including its ";".
      foreach.replace(PhpPsiElementFactory.createPhpPsiFromText(project, type, text).getParent());
    }
  }
}
