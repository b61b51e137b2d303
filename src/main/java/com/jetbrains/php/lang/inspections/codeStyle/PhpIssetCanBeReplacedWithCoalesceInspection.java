/*
 * Reports code where isset on a single expression chooses between that expression and a fallback,
 * and rewrites it with the ?? operator. Two shapes are matched: a full ternary such as isset($a) ?
 * $a : $b, and an if/else without elseif whose branches either assign to one variable or each
 * return. In both, the value taken on the isset path must be structurally equal to the isset
 * argument and free of side effects. The ternary fix builds the ?? text directly. The if fix first
 * turns the if into a ternary through the ternary intention and then applies the same rewrite.
 */
package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.intentions.PhpInvertIfIntention;
import com.jetbrains.php.lang.intentions.PhpReplaceIfWithTernaryIntention;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpIsset;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpIssetCanBeReplacedWithCoalesceInspection extends PhpInspection {
  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpTernaryExpression(final TernaryExpression expression) {
        // A short ternary (a ?: b) has no separate true variant to compare with the isset
        // argument.
        if (expression.isShort()) {
          return;
        }

        final PhpPsiElement condition = expression.getCondition();
        final PhpPsiElement variant = expression.getTrueVariant();
        // For example, isset($x['k']) ? $x['k'] : 0 is reported, while isset($a, $b) ? $a : 0 is
        // not, because only single-argument isset matches.
        if (expression.getFalseVariant() == null ||
            !sameIssetElementsWithoutSideEffects(condition, variant)) {
          return;
        }

        holder.registerProblem(expression,
                               PhpBundle.message("inspection.message.can.be.replaced.with.version"),
                               PhpReplaceWithCoalesceQuickFix.INSTANCE);
      }

      @Override
      public void visitPhpIf(If statement) {
        // An elseif adds a third outcome that a single ?? cannot express, so only a plain if/else
        // qualifies.
        if (statement.getElseIfBranches().length > 0) {
          return;
        }

        final Else elseBranch = statement.getElseBranch();
        if (elseBranch == null) {
          return;
        }

        final Statement thenStatement = PhpInvertIfIntention.getOnlyStatement(statement.getStatement());
        final Statement elseStatement = PhpInvertIfIntention.getOnlyStatement(elseBranch.getStatement());
        final PsiElement thenExpression = PhpNullSafeOperatorCanBeUsedInspection.getSingleChild(thenStatement);
        final PsiElement elseExpression = PhpNullSafeOperatorCanBeUsedInspection.getSingleChild(elseStatement);

        // Assignment shape: if (isset($a)) $r = $a; else $r = $d; gives $r = $a ?? $d. Both sides
        // must assign to a plain variable with the same name, and only the then value is compared
        // with the isset argument.
        if (thenExpression instanceof AssignmentExpression && elseExpression instanceof AssignmentExpression) {
          final Variable thenVariable = ObjectUtils.tryCast(((AssignmentExpression)thenExpression).getVariable(), Variable.class);
          final Variable elseVariable = ObjectUtils.tryCast(((AssignmentExpression)elseExpression).getVariable(), Variable.class);
          if (thenVariable == null ||
              elseVariable == null ||
              !PhpLangUtil.equalsVariableNames(thenVariable.getName(), elseVariable.getName())) {
            return;
          }

          final PhpPsiElement thenValue = ((AssignmentExpression)thenExpression).getValue();
          if (!sameIssetElementsWithoutSideEffects(statement.getCondition(), thenValue)) {
            return;
          }

          holder.registerProblem(statement.getFirstChild(),
                                 PhpBundle.message("inspection.message.if.can.be.replaced.with.version"),
                                 PhpReplaceIfWithNullCoalesceQuickFix.INSTANCE);
        }
        else if (thenStatement instanceof PhpReturn && elseStatement instanceof PhpReturn) {
          // The else return must carry a value, because a bare return leaves nothing for the right
          // side of ??.
          if (!sameIssetElementsWithoutSideEffects(statement.getCondition(), ((PhpReturn)thenStatement).getArgument()) ||
              ((PhpReturn)elseStatement).getArgument() == null) {
            return;
          }

          holder.registerProblem(statement.getFirstChild(),
                                 PhpBundle.message("inspection.message.if.can.be.replaced.with.version"),
                                 PhpReplaceIfWithNullCoalesceQuickFix.INSTANCE);
        }
      }
    };
  }

  /**
   * The variant must have no possible side effects, because ?? evaluates it once where the
   * original code reads it both in isset and in the branch.
   */
  private static boolean sameIssetElementsWithoutSideEffects(final PsiElement condition, final PsiElement variant) {
    return sameIssetElements(condition, variant)
           && !PhpSideEffectDetector.canContainSideEffect(variant);
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    // The ?? operator exists only from PHP 7.0.
    return PhpLanguageLevel.PHP700;
  }

  /**
   * Only an isset with exactly one argument can match, and that argument must be structurally
   * equivalent to the variant; anything else yields false.
   */
  private static boolean sameIssetElements(PsiElement condition, PsiElement variant) {
    if (condition instanceof PhpIsset) {
      final PhpExpression[] variables = ((PhpIsset)condition).getVariables();
      if (variables.length == 1) {
        return PhpPsiUtil.areElementsEquivalent(variables[0], variant);
      }
    }

    return false;
  }

  private static class PhpReplaceWithCoalesceQuickFix implements LocalQuickFix {
    final static LocalQuickFix INSTANCE = new PhpReplaceWithCoalesceQuickFix();

    @Override
    public @NotNull @IntentionFamilyName String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.version");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The visitor registers the ternary itself, so the start element can be cast directly.
      TernaryExpression ternaryExpression = (TernaryExpression)descriptor.getStartElement();
      replaceTernaryExpressionWithNullCoalesce(ternaryExpression);
    }
  }

  /**
   * Drops the condition and joins the variants' source text, so isset($a) ? $a : 'x' becomes $a ??
   * 'x'. If either variant is missing, nothing changes.
   */
  private static void replaceTernaryExpressionWithNullCoalesce(TernaryExpression ternaryExpression) {
    PhpPsiElement trueVariant = ternaryExpression.getTrueVariant();
    PhpPsiElement falseVariant = ternaryExpression.getFalseVariant();
    if (trueVariant == null || falseVariant == null) {
      return;
    }

    ternaryExpression.replace(PhpPsiElementFactory.createPhpPsiFromText(ternaryExpression.getProject(), BinaryExpression.class,
                                                                        trueVariant.getText() + " ?? " + falseVariant.getText()));
  }

  private static class PhpReplaceIfWithNullCoalesceQuickFix implements LocalQuickFix {
    final static LocalQuickFix INSTANCE = new PhpReplaceIfWithNullCoalesceQuickFix();

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.if.with.version");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The problem was registered on the if's first child, so its parent is the If.
      If anIf = (If)descriptor.getStartElement().getParent();
      // When the intention cannot produce a ternary it returns null, and the fix stops.
      PsiElement replacedIf = PhpReplaceIfWithTernaryIntention.replaceWithTernary(anIf);
      if (replacedIf == null) {
        return;
      }
      // The ternary sits inside the new statement (an assignment value or return argument), so it
      // is found by searching descendants.
      TernaryExpression ternaryExpression = PsiTreeUtil.findChildOfAnyType(replacedIf, TernaryExpression.class);
      if (ternaryExpression == null) {
        return;
      }
      replaceTernaryExpressionWithNullCoalesce(ternaryExpression);
    }
  }
}
