/*
 * Supplies the PHP-specific pieces that postfix templates share. It has a PSI info object that
 * builds and negates PHP expressions from text, and a filter that rejects code inside field,
 * constant or parameter-default declarations. Its selectors decide which expression before the
 * caret a template applies to. Both selector kinds start from getAllExpressionsAtOffset, which
 * climbs from the element just left of the caret through enclosing expressions, innermost first.
 * The topmost selector keeps only the outermost one.
 */
package com.jetbrains.php.postfixCompletion;

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateExpressionSelector;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateExpressionSelectorBase;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplatePsiInfo;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpPostfixUtils {

  public static final @NotNull PostfixTemplatePsiInfo PHP_PSI_INFO = new PostfixTemplatePsiInfo() {
    @NotNull
    @Override
    public PsiElement createExpression(@NotNull PsiElement context, @NotNull String prefix, @NotNull String suffix) {
      // Joins prefix, the context text and suffix, then reparses the result. For example, prefix
      // "!(" and suffix ")" around $a give !($a). If parsing yields no expression, the original
      // context is returned.
      PhpExpression expr =
        PhpPsiElementFactory.createFirstFromText(context.getProject(), PhpExpression.class, prefix + context.getText() + suffix);
      return expr != null ? expr : context;
    }

    @NotNull
    @Override
    public PsiElement getNegatedExpression(@NotNull PsiElement element) {
      // A non-expression, or an expression that negate can't handle, ends in an AssertionError.
      // Otherwise the negated text is reparsed into a fresh expression and reformatted with the
      // project's code style.
      PhpExpression expr = element instanceof PhpExpression ? PhpCodeEditUtil.negate((PhpExpression)element) : null;
      CodeStyleManager codeStyleManager = CodeStyleManager.getInstance(element.getProject());
      if (expr == null) throw new AssertionError();
      String newExp = expr.getText();
      expr = PhpPsiElementFactory.createFirstFromText(element.getProject(), PhpExpression.class, newExp != null ? newExp : "");
      if (expr == null) throw new AssertionError();
      
      return codeStyleManager.reformat(expr);
    }
  };

  public final static Condition<PsiElement> NOT_FIELD_CONSTANT = new Condition<PsiElement>() {
    @Override
    public boolean value(PsiElement element) {
      // Passes only elements that are not inside a Field, a Constant or a parameter default value,
      // so templates using this filter aren't offered in those declarations.
      return (PhpPsiUtil.getParentByCondition(element, Field.INSTANCEOF) == null
              && PhpPsiUtil.getParentByCondition(element, Constant.INSTANCEOF) == null
              && PhpPsiUtil.getParentByCondition(element, element1 -> PhpPsiUtil.isOfType(element1, PhpElementTypes.PARAMETER_DEFAULT_VALUE)) == null);
    }
  };

  public static PostfixTemplateExpressionSelector selectorTopmost(Condition<PsiElement> additionalFilter) {
    return new PostfixTemplateExpressionSelectorBase(additionalFilter) {

      @Override
      protected List<PsiElement> getNonFilteredExpressions(@NotNull PsiElement context, @NotNull Document document, int offset) {
        // Using offset - 1 reads the character just before the caret, where the typed expression
        // ends. The list runs from innermost to outermost, so its last item is the topmost
        // expression; an empty list gives an empty result.
        final List<PsiElement> expressionsInRange = getAllExpressionsAtOffset(context.getContainingFile(), offset - 1);
        return ContainerUtil.createMaybeSingletonList(ContainerUtil.getLastItem(expressionsInRange));
      }
    };
  }

  public static PostfixTemplateExpressionSelector selectorTopmost() {
    return selectorTopmost(NOT_FIELD_CONSTANT);
  }

  @NotNull
  public static List<PsiElement> getAllExpressionsAtOffset(PsiFile file, int offset) {
    List<PsiElement> expressions = new ArrayList<>();
    final PsiElement element = PsiUtilCore.getElementAtOffset(file, offset);
    PsiElement parent = PhpPsiUtil.getParentByCondition(element, PhpExpression.INSTANCEOF);
    // The loop stops at the first parent that isn't an expression, such as a statement, so only
    // the chain of nested expressions is gathered.
    while (parent instanceof PhpExpression) {
      // Expressions that have a string-literal ancestor are left out, but the loop keeps climbing
      // to reach the expressions above them.
      if (PhpPsiUtil.getParentByCondition(parent, StringLiteralExpression.INSTANCEOF) == null) {
        expressions.add(parent);
      }
      parent = parent.getParent();
    }

    return expressions;
  }

  public static PostfixTemplateExpressionSelector selectorAllExpressionsWithCurrentOffset() {
    return selectorAllExpressionsWithCurrentOffset(Conditions.alwaysTrue());
  }

  public static PostfixTemplateExpressionSelector selectorAllExpressionsWithCurrentOffset(Condition<PsiElement> additionalFilter) {
    return new PostfixTemplateExpressionSelectorBase(additionalFilter) {
      @Override
      protected List<PsiElement> getNonFilteredExpressions(@NotNull PsiElement context, @NotNull Document document, int newOffset) {
        // Every expression in the chain is offered, innermost first, and additionalFilter then
        // narrows the list.
        return getAllExpressionsAtOffset(context.getContainingFile(), newOffset - 1);
      }
    };
  }

}
