/*
 * Reports a catch block whose whole body is a single throw of the caught variable, such as catch
 * (E $e) { throw $e; }, and offers to remove it. The visitor first checks the body's shape. It
 * then asks exceptionTypesInDifferentHierarchiesWithFollowingCatches whether removing the block
 * would change which later catch handles the exception. The quick fix depends on the enclosing
 * try: if other catches or a finally remain, only this catch is deleted; otherwise
 * PhpUnwrapTryQuickFix unwraps the whole try.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.annotator.PhpDeleteElementQuickFix;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.intentions.PhpInvertIfIntention;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Try;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.unwrap.PhpTryUnwrapper;
import com.jetbrains.php.refactoring.unwrap.PhpUnwrapper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExceptionImmediatelyRethrownInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpCatch(Catch aCatch) {
        // Null means the catch body offers no single statement to inspect, so nothing is reported.
        Statement innerStatement = PhpInvertIfIntention.getOnlyStatement(aCatch.getStatement());
        if (innerStatement == null) return;

        Variable exception = aCatch.getException();
        // A catch with no bound variable, as PHP 8 allows with catch (E), cannot rethrow that
        // exception by name.
        if (exception == null) return;

        PhpThrowExpression throwExpression = getOnlyThrowExpressionChild(innerStatement);
        PhpExpression argument = throwExpression != null ? throwExpression.getArgument() : null;

        // The thrown value must be the very variable the catch bound, compared by PHP
        // variable-name rules; throw new E('x', 0, $e) or throw $other do not match because their
        // argument is not that variable.
        if (argument instanceof Variable &&
            PhpLangUtil.equalsVariableNames(argument.getName(), exception.getName()) &&
            exceptionTypesInDifferentHierarchiesWithFollowingCatches(aCatch)) {
          Try parentTry = (Try)PhpPsiUtil.getParentByCondition(aCatch, Try.class::isInstance);

          if (null == parentTry) {
            return;
          }

          LocalQuickFix fix;

          // Deleting one catch still leaves a valid try when another catch or a finally remains;
          // with a lone catch and no finally the try would be left bare, so its body is unwrapped
          // instead.
          if (parentTry.getCatchClauses().length > 1 || null != parentTry.getFinallyBlock()) {
            fix = new PhpDeleteElementQuickFix(aCatch, PhpBundle.message("delete.catch.statement"));
          }
          else {
            fix = new PhpUnwrapTryQuickFix(parentTry);
          }

          holder.registerProblem(
            innerStatement,
            PhpBundle.message("inspection.message.exception.immediately.rethrown"),
            fix
          );
        }
      }
    };
  }

  /**
   * Returns true when no catch follows, or when this catch's types and the later catches' types
   * are unrelated in both directions. Example: catch (InvalidArgumentException $e) { throw $e; }
   * followed by catch (Exception $e) returns false, because removing the first would let the
   * second start handling InvalidArgumentException. The reverse order also returns false, since
   * removal would let the later, narrower catch begin receiving exceptions.
   */
  private static boolean exceptionTypesInDifferentHierarchiesWithFollowingCatches(Catch aCatch) {
    PhpType followingCatchesType = new PhpType();

    // Builds the union of types from every catch after this one, stopping at the first sibling
    // that is not a catch, such as a finally block.
    for (Catch next = aCatch; (next = ObjectUtils.tryCast(PhpPsiUtil.getNextSiblingIgnoreWhitespace(next, true), Catch.class)) != null; ) {
      next.getExceptionTypes().forEach(followingCatchesType::add);
    }

    if (followingCatchesType.isEmpty()) return true;

    PhpType currentCatchType = new PhpType();

    aCatch.getExceptionTypes().forEach(currentCatchType::add);

    Project project = aCatch.getProject();

    // Both types are converted to their global form with the project before the index compares
    // them.
    followingCatchesType = followingCatchesType.global(project);
    currentCatchType = currentCatchType.global(project);

    PhpIndex index = PhpIndex.getInstance(project);

    return !currentCatchType.isConvertibleFrom(followingCatchesType, index) &&
           !followingCatchesType.isConvertibleFrom(currentCatchType, index);
  }

  private static @Nullable PhpThrowExpression getOnlyThrowExpressionChild(Statement statement) {
    return PhpPsiUtil.getOnlyPsiChild(statement, PhpThrowExpression.class);
  }

  private static final class PhpUnwrapTryQuickFix extends LocalQuickFixOnPsiElement {
    private PhpUnwrapTryQuickFix(Try aTry) {
      super(aTry);
    }

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("unwrap.try");
    }

    @Override
    public @IntentionName @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      new PhpTryUnwrapper().unwrapElement(startElement, new PhpUnwrapper.Context(true));
    }
  }
}
