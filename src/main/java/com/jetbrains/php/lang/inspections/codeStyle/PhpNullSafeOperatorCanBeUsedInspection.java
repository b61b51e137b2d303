package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.intentions.PhpInvertIfIntention;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports null checks that only guard one member access, which the PHP 8 nullsafe operator
 * expresses directly:
 * <ul>
 *   <li>{@code $a !== null ? $a->b() : null} and {@code $a === null ? null : $a->b} become {@code $a?->b()} / {@code $a?->b};</li>
 *   <li>{@code if ($a !== null) { $a->b(); }} (no else branch) becomes {@code $a?->b();}.</li>
 * </ul>
 * The checked subject must be a variable or a plain field chain, so that evaluating it once
 * instead of twice changes nothing.
 */
public class PhpNullSafeOperatorCanBeUsedInspection extends PhpInspection {

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return PhpLanguageLevel.PHP800;
  }

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    if (!isLanguageLevelSupported(holder.getProject())) return PsiElementVisitor.EMPTY_VISITOR;
    return new PhpElementVisitor() {
      @Override
      public void visitPhpTernaryExpression(TernaryExpression expression) {
        if (expression.isShort()) return;
        final Boolean notNullCheck = nullCheckKind(expression.getCondition());
        if (notNullCheck == null) return;
        final PsiElement subject = nullCheckSubject(expression.getCondition());
        final PsiElement access = notNullCheck ? expression.getTrueVariant() : expression.getFalseVariant();
        final PsiElement other = notNullCheck ? expression.getFalseVariant() : expression.getTrueVariant();
        if (!PhpLangUtil.isNull(other) || findGuardedAccess(access, subject) == null) return;
        holder.registerProblem(expression, PhpBundle.message("inspection.message.nullsafe.operator.can.be.used"),
                               ProblemHighlightType.WEAK_WARNING, new PhpUseNullSafeOperatorQuickFix());
      }

      @Override
      public void visitPhpIf(If statement) {
        if (statement.getElseBranch() != null || statement.getElseIfBranches().length > 0) return;
        if (!Boolean.TRUE.equals(nullCheckKind(statement.getCondition()))) return;
        final PsiElement subject = nullCheckSubject(statement.getCondition());
        final Statement only = PhpInvertIfIntention.getOnlyStatement(statement.getStatement());
        if (only == null || only.getFirstChild() != getSingleChild(only) || findGuardedAccess(getSingleChild(only), subject) == null) return;
        holder.registerProblem(statement.getFirstChild(), PhpBundle.message("inspection.message.nullsafe.operator.can.be.used"),
                               ProblemHighlightType.WEAK_WARNING, new PhpUseNullSafeOperatorQuickFix());
      }
    };
  }

  /**
   * The only composite child of the element, e.g. the expression of an expression statement or
   * the argument of a return; null when there is none or more than one.
   */
  public static @Nullable PsiElement getSingleChild(@Nullable PsiElement element) {
    if (element == null) return null;
    final PsiElement[] children = element.getChildren();
    return children.length == 1 ? children[0] : null;
  }

  /** TRUE for "x !== null" / "x != null", FALSE for "x === null" / "x == null", null for anything else. */
  private static @Nullable Boolean nullCheckKind(@Nullable PsiElement condition) {
    if (!(condition instanceof BinaryExpression binary)) return null;
    if (nullCheckSubject(condition) == null) return null;
    if (binary.getOperationType() == PhpTokenTypes.opNOT_IDENTICAL || binary.getOperationType() == PhpTokenTypes.opNOT_EQUAL) {
      return Boolean.TRUE;
    }
    if (binary.getOperationType() == PhpTokenTypes.opIDENTICAL || binary.getOperationType() == PhpTokenTypes.opEQUAL) {
      return Boolean.FALSE;
    }
    return null;
  }

  /** The operand compared with null, when it is a side-effect free variable or field chain. */
  private static @Nullable PsiElement nullCheckSubject(@Nullable PsiElement condition) {
    if (!(condition instanceof BinaryExpression binary)) return null;
    final PsiElement left = binary.getLeftOperand();
    final PsiElement right = binary.getRightOperand();
    final PsiElement subject = PhpLangUtil.isNull(right) ? left : PhpLangUtil.isNull(left) ? right : null;
    return isPlainSubject(subject) ? subject : null;
  }

  private static boolean isPlainSubject(@Nullable PsiElement element) {
    if (element instanceof Variable) return true;
    if (element instanceof FieldReference field) {
      return !field.hasNullSafeDereference() && isPlainSubject(field.getClassReference());
    }
    return false;
  }

  /**
   * The member access at the head of the given expression's chain that dereferences the subject
   * with a plain "->", e.g. {@code $a->b} in {@code $a->b()->c}; null when there is none.
   */
  private static @Nullable MemberReference findGuardedAccess(@Nullable PsiElement expression, @Nullable PsiElement subject) {
    if (subject == null) return null;
    PsiElement current = expression;
    while (current instanceof MemberReference reference) {
      if (!(reference instanceof MethodReference) && !(reference instanceof FieldReference)) return null;
      final PsiElement qualifier = reference.getClassReference();
      if (qualifier != null && PhpPsiUtil.areElementsEquivalent(qualifier, subject)) {
        return reference.hasNullSafeDereference() || reference.getReferenceType() == null ||
               reference.getReferenceType().isStatic() ? null : reference;
      }
      current = qualifier;
    }
    return null;
  }

  private static final class PhpUseNullSafeOperatorQuickFix implements LocalQuickFix {
    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.use.nullsafe.operator");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      final PsiElement element = descriptor.getPsiElement();
      if (element == null) return;
      final PsiElement target = element instanceof TernaryExpression ? element : element.getParent();
      final PsiElement access;
      final PsiElement subject;
      if (target instanceof TernaryExpression ternary) {
        final Boolean notNullCheck = nullCheckKind(ternary.getCondition());
        if (notNullCheck == null) return;
        subject = nullCheckSubject(ternary.getCondition());
        access = notNullCheck ? ternary.getTrueVariant() : ternary.getFalseVariant();
      }
      else if (target instanceof If ifStatement) {
        subject = nullCheckSubject(ifStatement.getCondition());
        final Statement only = PhpInvertIfIntention.getOnlyStatement(ifStatement.getStatement());
        access = only != null && only.getFirstChild() == getSingleChild(only) ? getSingleChild(only) : null;
      }
      else {
        return;
      }
      final MemberReference guarded = findGuardedAccess(access, subject);
      if (guarded == null || access == null || subject == null) return;
      final String replacement = toNullSafeText(access, guarded);
      if (replacement == null) return;
      if (target instanceof If) {
        final Statement statement = PhpPsiElementFactory.createStatement(project, replacement + ";");
        target.replace(statement);
      }
      else {
        final PhpPsiElement expression = PhpPsiElementFactory.createPhpPsiFromText(project, MemberReference.class, "<?php " + replacement + ";");
        target.replace(expression);
      }
    }

    /** The access text with the arrow after the guarded subject turned into "?->". */
    private static @Nullable String toNullSafeText(@NotNull PsiElement access, @NotNull MemberReference guarded) {
      final PsiElement qualifier = guarded.getClassReference();
      if (qualifier == null) return null;
      final String text = access.getText();
      final int qualifierEnd = qualifier.getTextRange().getEndOffset() - access.getTextRange().getStartOffset();
      final int arrow = text.indexOf("->", qualifierEnd);
      if (qualifierEnd < 0 || arrow < 0) return null;
      return text.substring(0, arrow) + "?" + text.substring(arrow);
    }
  }
}
