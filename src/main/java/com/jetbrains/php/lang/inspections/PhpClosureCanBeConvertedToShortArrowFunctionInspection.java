/*
 * Suggests rewriting a `function` closure as a PHP arrow function. This applies when the project
 * supports arrow-function syntax, the closure is not already one, its body is a single return
 * statement, and none of its use variables is captured by reference. The quick fix copies the
 * returned expression and moves the body's comments to just before the closure. It then swaps
 * `function` for `fn`, replaces the brace body with `=>` plus the copied expression, and deletes
 * the use list. For example, `function($x) use ($y) { return $x + $y; }` becomes `fn($x) => $x +
 * $y`.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Arrays;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpClosureCanBeConvertedToShortArrowFunctionInspection extends PhpInspection  {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {

      @Override
      public void visitPhpFunction(Function closure) {
        if (!PhpLanguageFeature.ARROW_FUNCTION_SYNTAX.isSupported(closure.getProject())) {
          return;
        }
        // Non-closure functions, and closures already written with `fn`, are skipped.
        if (!closure.isClosure() || FunctionImpl.isShortArrowFunction(closure)) {
          return;
        }
        GroupStatement body = PhpPsiUtil.getChildByCondition(closure, GroupStatement.INSTANCEOF);
        if (body == null) {
          return;
        }
        if (!(body.getOnlyStatement() instanceof PhpReturn)) {
          return;
        }
        // PHP arrow functions capture outer variables by value, so a by-reference capture could
        // not survive the rewrite.
        if (useByReferenceExists(closure)) {
          return;
        }
        holder.registerProblem(closure, PhpBundle.message("inspection.closure.can.be.converted.to.arrow.function"),
                               PhpConvertClosureToArrowFunctionQuickFix.INSTANCE);
        }
      };
  }

  /**
   * True when any child of the use list is directly preceded by an `&` token, as `$x` is in `use
   * ($y, &$x)`.
   */
  private static boolean useByReferenceExists(Function closure) {
    PhpUseList useList = PhpPsiUtil.getChildByCondition(closure, PhpUseList.INSTANCEOF);
    if (useList == null) {
      return false;
    }
    return Arrays.stream(useList.getChildren()).anyMatch(r -> PhpPsiUtil.isOfType(r.getPrevSibling(), PhpTokenTypes.opBIT_AND));
  }

  private static class PhpConvertClosureToArrowFunctionQuickFix implements LocalQuickFix {

    /**
     * The fix keeps no state, so one instance is shared by every registered problem.
     */
    private static final PhpConvertClosureToArrowFunctionQuickFix INSTANCE = new PhpConvertClosureToArrowFunctionQuickFix();

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return PhpBundle.message("convert.closure.to.arrow.function");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The problem is registered on the closure itself, so the start element is expected to be a
      // Function; anything else aborts the fix.
      Function function = ObjectUtils.tryCast(descriptor.getStartElement(), Function.class);
      if (function == null) {
        return;
      }
      GroupStatement body = PhpPsiUtil.getChildByCondition(function, GroupStatement.INSTANCEOF);
      if (body == null) {
        return;
      }
      // The expression is copied before the body is replaced, since the replacement removes the
      // original return statement from the tree. The result is null when the return has no
      // argument, as in `return;`, and then nothing is changed.
      PsiElement returnArgument = copyReturnArgumentWithoutSemicolon(body);
      if (returnArgument == null) {
        return;
      }
      doReplace(project, function, body, returnArgument);
    }

    private static void doReplace(@NotNull Project project, Function function, GroupStatement body, PsiElement returnArgument) {
      // If there is no `function` keyword, the method returns before any edit, so the tree is
      // never left half converted.
      final ASTNode functionKeyword = function.getNode().findChildByType(PhpTokenTypes.kwFUNCTION);
      if (functionKeyword == null) {
        return;
      }
      // Comments are copied out first because replacing the body below discards them.
      restoreComments(function, body);
      // The `fn` token is taken from the parsed text `fn()` and substituted for the keyword alone,
      // so the parameter list stays in place.
      functionKeyword.getPsi().replace(PhpPsiElementFactory.createFromText(project, PhpTokenTypes.kwFN, "fn()"));
      // The body is replaced by a `=>` token, then the returned expression is placed after it
      PsiElement arrow = body.replace(
        PhpPsiElementFactory.createFromText(project, PhpTokenTypes.opHASH_ARRAY, "fn() => 1"));
      arrow.getParent().addAfter(returnArgument, arrow);
      // Arrow functions capture outer variables implicitly and take no `use` clause, so the list
      // is removed.
      PsiElement useList = PhpPsiUtil.getChildByCondition(function, PhpUseList.INSTANCEOF);
      if (useList != null) {
        useList.delete();
      }
    }

    @Nullable
    private static PsiElement copyReturnArgumentWithoutSemicolon(@NotNull GroupStatement body) {
      // Only the body's first statement is considered, and anything other than a return yields
      // null. Taking just the argument leaves out the return's trailing `;`.
      PhpReturn onlyReturn = ObjectUtils.tryCast(ArrayUtil.getFirstElement(body.getStatements()), PhpReturn.class);
      if (onlyReturn == null) {
        return null;
      }
      PsiElement returnArgument = onlyReturn.getArgument();
      return returnArgument != null ? returnArgument.copy() : null;
    }

    private static void restoreComments(Function function, GroupStatement body) {
      PsiElement parent = function.getParent();
      // Each copy is inserted before the closure against the same anchor, so the comments keep
      // their original order.
      PsiTreeUtil.findChildrenOfType(body, PsiComment.class).forEach(comment -> {
        parent.addBefore(comment.copy(), function);
      });
    }
  }
}
