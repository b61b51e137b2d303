/*
 * Finds a chain of && operands containing more than one isset call and offers to merge them into a
 * single isset placed where the first one stood. The visitor acts only on the root of a chain
 * built entirely from the opAND operator, counts isset calls that are direct operands of a binary
 * expression, and skips chains that PhpSideEffectDetector says can have side effects. The fix
 * flattens the chain with PhpCompletionContributor.unwrapOperands, rebuilds it as text, and
 * replaces the whole expression. For example, $a && isset($x) && $b && isset($y) becomes $a &&
 * isset($x, $y) && $b.
 */
package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.Strings;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.completion.PhpCompletionContributor;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpIsset;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCombineMultipleIssetCallsIntoOneInspection extends PhpInspection {
  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpBinaryExpression(BinaryExpression expression) {
        // Inner && nodes of the same chain are skipped so each chain is handled once, from its
        // root. Chains that mix in another operator anywhere are not handled.
        if (!isTopmostLogicalAndExpression(expression)) {
          return;
        }
        // Descendants are searched at any depth. The filter below keeps only isset calls whose
        // parent is a binary expression, dropping those nested in arguments or parentheses.
        Collection<PhpIsset> issetCalls = PsiTreeUtil.findChildrenOfType(expression, PhpIsset.class);
        issetCalls = ContainerUtil.filter(issetCalls, element -> element.getParent() instanceof BinaryExpression);
        if (issetCalls.size() <= 1) return;

        // Merging moves later isset checks ahead of other operands, so chains whose evaluation
        // order could matter are left alone.
        if (PhpSideEffectDetector.canContainSideEffect(expression)) {
          return;
        }

        // In on-the-fly mode every isset call is highlighted. In batch mode only the first is
        // registered, so the chain appears once. Each problem gets its own fix bound to the same
        // root expression.
        for (PhpIsset issetCall : issetCalls) {
          holder.registerProblem(issetCall,
                                 PhpBundle.message("inspection.message.multiple.isset.calls.can.be.combined.into.one"),
                                 new PhpCombineMultipleIssetCallsIntoOneFix(expression));
          if (!isOnTheFly) {
            break;
          }
        }
      }
    };
  }

  private static boolean isTopmostLogicalAndExpression(BinaryExpression binaryExpression) {
    PsiElement e = binaryExpression;
    PsiElement parent = e.getParent();
    if (parent instanceof BinaryExpression && ((BinaryExpression)parent).getOperationType() == PhpTokenTypes.opAND) {
      return false;
    }
    return canBeAddedAsPartOfLogicalAndExpression(binaryExpression);
  }


  /**
   * The base class keeps a pointer to the root && expression given here, and it arrives as
   * startElement in invoke.
   */
  private static class PhpCombineMultipleIssetCallsIntoOneFix extends LocalQuickFixOnPsiElement {
    private PhpCombineMultipleIssetCallsIntoOneFix(BinaryExpression binaryExpression) {
      super(binaryExpression);
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.combine.multiple.isset.calls.into.one");
    }

    @Override
    public @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      BinaryExpression logicalAndExpression = ObjectUtils.tryCast(startElement, BinaryExpression.class);
      if (logicalAndExpression == null) {
        return;
      }
      Collection<PsiElement> expressions = PhpCompletionContributor.unwrapOperands(logicalAndExpression);
      // The operands are split into three ordered groups: those before the first isset, all isset
      // calls, and all non-isset operands after the first isset. Non-isset operands lying between
      // isset calls therefore end up after the merged isset.
      List<PsiElement> expressionsBeforeFirstIsset = expressions.stream().takeWhile(e -> !(e instanceof PhpIsset)).collect(Collectors.toList());
      List<PhpIsset> phpIssets = StreamEx.of(expressions).select(PhpIsset.class).collect(Collectors.toList());
      List<PsiElement> otherExpressionsAfterFirstIsset = expressions.stream()
        .dropWhile(e -> !(e instanceof PhpIsset))
        .filter(e -> !(e instanceof PhpIsset))
        .collect(Collectors.toList());

      PhpExpression newLogicalAndExpression =
        constructLogicalAndExpressionMergingIssetCalls(project, expressionsBeforeFirstIsset, phpIssets, otherExpressionsAfterFirstIsset);
      if (newLogicalAndExpression == null) {
        return;
      }
      // Replacing the root swaps out the whole chain at once. When parsing yields no expression,
      // the code is left unchanged.
      logicalAndExpression.replace(newLogicalAndExpression);
    }

    private static @Nullable PhpExpression constructLogicalAndExpressionMergingIssetCalls(@NotNull Project project,
                                                                                  List<PsiElement> expressionsBeforeFirstIsset,
                                                                                  List<PhpIsset> phpIssets,
                                                                                  List<PsiElement> otherExpressionsAfterFirstIsset) {
      List<String> exprToConcat = new ArrayList<>(ContainerUtil.map(expressionsBeforeFirstIsset, PsiElement::getText));
      // The arguments of every isset call are concatenated in order, so isset($x) and isset($y,
      // $z) give isset($x, $y, $z).
      exprToConcat.add("isset(" +
                       phpIssets.stream()
                         .flatMap(isset -> Arrays.stream(isset.getVariables()).map(PsiElement::getText))
                         .collect(Collectors.joining(", ")) +
                       ")");
      exprToConcat.addAll(ContainerUtil.map(otherExpressionsAfterFirstIsset, PsiElement::getText));
      // Operand texts are joined with " && " and parsed back into an expression. Operands are
      // copied as written, without added parentheses.
      return PhpPsiElementFactory.createFirstFromText(project, PhpExpression.class, Strings.join(exprToConcat, " && "));
    }
  }

  /**
   * A non-binary element ends the recursion as true. A binary element qualifies only if its
   * operator is opAND and both operands qualify in turn, so one other operator anywhere in the
   * subtree rejects the whole expression.
   */
  private static boolean canBeAddedAsPartOfLogicalAndExpression(PsiElement element) {
    BinaryExpression binaryExpression = ObjectUtils.tryCast(element, BinaryExpression.class);
    return binaryExpression == null ||
           binaryExpression.getOperationType() == PhpTokenTypes.opAND &&
           canBeAddedAsPartOfLogicalAndExpression(binaryExpression.getLeftOperand()) &&
           canBeAddedAsPartOfLogicalAndExpression(binaryExpression.getRightOperand());
  }
}
