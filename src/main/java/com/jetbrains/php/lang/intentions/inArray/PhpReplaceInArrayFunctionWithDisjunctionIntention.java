/*
 * Rewrites an in_array call whose haystack is a literal array into a chain of == or ===
 * comparisons joined by ||. isAvailable checks the shape of the call, builds the replacement text
 * and stores it in a field that also sets the shown action text. invoke reads that field, wraps it
 * in parentheses and puts it in place of the call, so isAvailable must have run for the same
 * element first.
 */
package com.jetbrains.php.lang.intentions.inArray;

import com.intellij.codeInsight.intention.BaseElementAtCaretIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.intentions.PhpReplaceIfWithTernaryIntention;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpExpression;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Transforms
 * {@code in_array($x, ['a', 'e', 'abc'], true) }
 * into
 * {@code ($x === 'a' || $x === 'e' || $x === 'abc')}
 */
public class PhpReplaceInArrayFunctionWithDisjunctionIntention extends BaseElementAtCaretIntentionAction {
  /**
   * Set by isAvailable and reused by invoke; holds the disjunction without its outer parentheses
   * until invoke adds them.
   */
  private String replacementText;

  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
    return PhpBundle.message("intention.family.name.replace.in.array.with.disjunction");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    FunctionReference reference = PhpPsiUtil.getParentByCondition(element, FunctionReference.INSTANCEOF);
    if (!PhpCodeInsightUtil.isGlobalFunctionCallWithName(reference, "in_array")) return false;

    final ParameterList parameters = reference.getParameterList();
    if (parameters == null) return false;

    // Parameters are found by name or position, so both named and positional arguments match; the
    // haystack must be a literal array, not a variable.
    PhpExpression needle = ObjectUtils.tryCast(parameters.getParameter("needle", 0), PhpExpression.class);
    ArrayCreationExpression haystack = ObjectUtils.tryCast(parameters.getParameter("haystack", 1), ArrayCreationExpression.class);

    if (needle == null || haystack == null) return false;

    PsiElement strictElement = parameters.getParameter("strict", 2);
    ConstantReference strict = ObjectUtils.tryCast(strictElement, ConstantReference.class);
    // A strict argument that is present but is not a constant, such as a variable, blocks the
    // rewrite because the comparison operator could not be chosen.
    if (strictElement != null && strict == null) return false;
    if (strict != null && !PhpLangUtil.isTrue(strict) && !PhpLangUtil.isFalse(strict)) return false;

    // The needle text is repeated in every comparison, so it must not have side effects that would
    // then run several times.
    if (PhpSideEffectDetector.canContainSideEffect(needle)) return false;

    List<PsiElement> haystackElements = getArrayValues(haystack);

    List<PsiElement> expressionsWithSideEffects = ContainerUtil.filter(haystackElements,  PhpSideEffectDetector::canContainSideEffect);
    // At most one haystack element may have side effects, because only the first operand of a ||
    // chain is sure to be evaluated and that element is moved there.
    if (expressionsWithSideEffects.size() > 1) return false;

    replacementText = createReplacementText(needle, ContainerUtil.getOnlyItem(expressionsWithSideEffects), haystackElements, strict);
    setText(PhpBundle.message("intention.message.replace.in.array.with.disjunction", replacementText));
    return true;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    FunctionReference replaceable = PhpPsiUtil.getParentByCondition(element, FunctionReference.INSTANCEOF);
    // The parentheses let the text parse as a ParenthesizedExpression; unwrapIfNecessary then
    // removes them where the surrounding code does not need them.
    replacementText = "(" + replacementText + ")";
    ParenthesizedExpression replacement =
      PhpPsiElementFactory.createFirstFromText(project, ParenthesizedExpression.class, replacementText);

    if (replaceable != null && replacement != null) {
      PhpReplaceIfWithTernaryIntention.unwrapIfNecessary(replaceable.replace(replacement));
    }
  }

  private static @NotNull String createReplacementText(PhpExpression needle,
                                                       PsiElement elementWithSideEffect,
                                                       List<PsiElement> haystackElements,
                                                       ConstantReference strict) {
    // Moves the single side-effecting element, if any, to the front so it is evaluated as it was
    // in the array; with null nothing is removed or added.
    haystackElements.removeIf(element -> Objects.equals(element, elementWithSideEffect));
    ObjectUtils.consumeIfNotNull(elementWithSideEffect, given -> haystackElements.add(0, given));

    // A missing strict argument or false gives loose comparison: in_array($x, ['a', 'k' => 'e'],
    // true) yields "$x === 'a' || $x === 'e'", while without true it uses ==.
    boolean strictIsTrue = strict != null && PhpLangUtil.isTrue(strict);
    String equalitySign = strictIsTrue ? " === " : " == ";
    String s = StringUtil.join(haystackElements, element -> needle.getText() + equalitySign + element.getText(), " || ");
    return s;
  }

  private static @NotNull List<PsiElement> getArrayValues(ArrayCreationExpression array) {
    // Plain values and key => value entries are collected; for a hash entry only the value is
    // used, so keys never appear in the comparisons.
    List<PsiElement> children = PhpPsiUtil.getChildren(array, element -> PhpPsiUtil.isOfType(element, PhpElementTypes.ARRAY_VALUE, PhpElementTypes.HASH_ARRAY_ELEMENT));
    List<PsiElement> map = ContainerUtil.map(children, element -> element instanceof ArrayHashElement ? ((ArrayHashElement)element).getValue() : element.getFirstChild());
      return map;
  }
}
