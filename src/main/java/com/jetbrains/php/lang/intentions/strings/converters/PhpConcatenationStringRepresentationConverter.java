/*
 * Splits a PHP `.` concatenation into its operand parts and builds a concatenation back from a
 * list of parts. getStringParts recurses into the left and then the right operand of each
 * concatenation, so a nested chain flattens into source order; anything that is not a
 * concatenation becomes a single part. createExpression joins the part texts with ` . `,
 * parenthesizing low-precedence parts, then parses the text and returns its BinaryExpression.
 * getTargetElement climbs from a caret element to the outermost enclosing concatenation, and
 * isAvailable accepts only concatenations.
 */
package com.jetbrains.php.lang.intentions.strings.converters;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.jetbrains.php.lang.inspections.codeStyle.PhpParenthesesPrecedenceAnalyzer;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;

import java.util.Collections;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides a way to work with string as set of succeeding concatenation expressions
 */
public class PhpConcatenationStringRepresentationConverter implements PhpStringRepresentationConverter<BinaryExpression> {
  public static final PhpConcatenationStringRepresentationConverter INSTANCE = new PhpConcatenationStringRepresentationConverter();

  // nesting depth after which an element is kept as a single part
  private static final int RECURSION_LIMIT = 200;

  @NotNull
  @Override
  public List<PhpStringPartDescriptor> getStringParts(@NotNull BinaryExpression expression, @Nullable Editor editor) {
    return getStringPartsInner(expression, 0);
  }

  @NotNull
  private static List<PhpStringPartDescriptor> getStringPartsInner(@NotNull PsiElement element, int counter) {
    // Once the counter reaches the limit the element becomes one part even if it is itself a
    // concatenation, which bounds the recursion depth on very long chains.
    if (counter >= RECURSION_LIMIT) return Collections.singletonList(new PhpStringPartDescriptorImpl(element));
    if (isConcatenation(element)) {
      List<PhpStringPartDescriptor> result = new SmartList<>();
      // Only one layer of parentheses is removed, so `"x" . ($a . $b)` yields the three parts
      // `"x"`, `$a` and `$b` rather than keeping the group.
      PsiElement left = unparenthesize(((BinaryExpression)element).getLeftOperand());
      // Null operands are skipped, so a partial expression yields only the parts that exist.
      if (left != null) {
        result.addAll(getStringPartsInner(left, counter + 1));
      }
      PsiElement right = unparenthesize(((BinaryExpression)element).getRightOperand());
      if (right != null) {
        result.addAll(getStringPartsInner(right, counter + 1));
      }
      return result;
    }
    return Collections.singletonList(new PhpStringPartDescriptorImpl(element));
  }

  public static boolean isConcatenation(@Nullable PsiElement element) {
    return element instanceof BinaryExpression && ((BinaryExpression)element).getOperationType() == PhpTokenTypes.opCONCAT;
  }

  @Nullable
  private static PsiElement unparenthesize(@Nullable PsiElement element) {
    return element instanceof ParenthesizedExpression ? ((ParenthesizedExpression)element).extract() : element;
  }

  @Override
  public boolean isAvailable(@NotNull BinaryExpression expression, @Nullable Editor editor) {
    return isConcatenation(expression);
  }

  @NotNull
  @Override
  public BinaryExpression createExpression(@NotNull Project project, @NotNull List<PsiElement> parts) {
    // For example, parts `$a` and `$x ? 1 : 2` become `$a . ($x ? 1 : 2)` when the ternary's
    // precedence value is below concatenation's; without the parentheses the reparsed tree would
    // group differently.
    String text = StreamEx.of(parts)
      .map(element -> needParenthesize(element) ? '(' + element.getText() + ')' : element.getText())
      .joining(" . ");
    PsiFile file = PhpPsiElementFactory.createPsiFileFromText(project, text);
    // A left-nested chain `a . b . c` has its outermost concatenation as the root, so the first
    // BinaryExpression found in the parsed file is the whole chain.
    return PsiTreeUtil.findChildOfType(file, BinaryExpression.class);
  }

  private static boolean needParenthesize(PsiElement element) {
    // The concatenation precedence is looked up per project, using the first value of the returned
    // pair.
    return PhpParenthesesPrecedenceAnalyzer.getPrecedence(element) <
           PhpParenthesesPrecedenceAnalyzer.getPrecedenceOfConcatOperation(element.getProject()).first;
  }

  @Nullable
  @Override
  public BinaryExpression getTargetElement(@NotNull PsiElement element) {
    // Climbs through enclosing BinaryExpressions; once a concatenation is reached, it stops at the
    // first non-concatenation parent. isAvailable later decides whether the result is a concatenation.
    PsiElement parent = element;
    while(true) {
      BinaryExpression next = PhpPsiUtil.getParentByCondition(parent, BinaryExpression.class::isInstance);
      // E.g. with the caret on `$a` in `$a + 1 . "x"`, the loop passes `$a + 1` (not a
      // concatenation) and then reaches the concatenation, stopping before any non-concatenation
      // parent above it.
      if (next == null || (isConcatenation(parent) && !isConcatenation(next))) break;
      parent = next;
    }
    // With no BinaryExpression ancestor, the loop leaves the original element, which is returned
    // only if it is a BinaryExpression itself.
    return ObjectUtils.tryCast(parent, BinaryExpression.class);
  }
}
