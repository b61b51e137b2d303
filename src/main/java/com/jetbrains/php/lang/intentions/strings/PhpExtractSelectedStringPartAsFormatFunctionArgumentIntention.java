/*
 * Moves the text selected inside a format-function string literal, such as the format string of
 * printf, into a new argument of that call and puts %s where the text was. Both isAvailable and
 * invoke find the enclosing literal and the function call whose format-string parameter contains
 * it. They then collect the ranges of the conversion specifications and give up unless every
 * specification uses natural order. invoke inserts the new argument first and rewrites the literal
 * second, because the argument position is counted using the original literal's identity and
 * offsets, and the rewrite replaces that element.
 */
package com.jetbrains.php.lang.intentions.strings;

import com.intellij.codeInsight.intention.BaseElementAtCaretIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.highlighting.PhpConversionSpecificationParser.ConversionSpecification;
import com.jetbrains.php.codeInsight.highlighting.PhpHighlightFormatStringParametersHandlerFactory;
import com.jetbrains.php.codeInsight.highlighting.PhpHighlightFormatStringParametersUsagesHandler;
import com.jetbrains.php.lang.inspections.PhpFormatFunctionParametersMismatchInspection;
import com.jetbrains.php.lang.intentions.strings.converters.PhpStringLiteralLazyStringPartDescriptor;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.psi.util.PsiTreeUtil.isAncestor;
import static com.jetbrains.php.lang.intentions.stringDoc.PhpHeredocToStringIntention.isNowdoc;
import static com.jetbrains.php.lang.intentions.strings.PhpExtractSelectedStringPartAsConcatenationOperandIntention.getAbsoluteValueRange;
import static com.jetbrains.php.lang.intentions.strings.PhpExtractSelectedStringPartAsConcatenationOperandIntention.getSelectionRange;
import static com.jetbrains.php.lang.intentions.strings.PhpExtractSelectedStringPartAsConcatenationOperandIntention.selectionRangeIntersectsStringVariables;
import static com.jetbrains.php.lang.psi.PhpPsiElementFactory.createComma;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.getNextSiblingByCondition;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.getNextSiblingIgnoreWhitespace;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.getParentByCondition;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.isOfType;

/**
 * intention: convert <bold>printf("It is <selection>five</selection> o'clock")</bold>
 * to <bold>printf("It is %s o'clock", "five")</bold>
 */
public class PhpExtractSelectedStringPartAsFormatFunctionArgumentIntention extends BaseElementAtCaretIntentionAction {

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // A null range means there is no selection, and the intention needs one to know what to
    // extract.
    TextRange selectionRange = getSelectionRange(editor);
    if (selectionRange == null) return false;
    StringLiteralExpression string = getString(element);

    // Heredoc and nowdoc literals are refused. The selection must also lie fully inside the
    // literal's value and must not cross an interpolated variable.
    if (string == null ||
        string.isHeredoc() ||
        isNowdoc(string) ||
        !getAbsoluteValueRange(string).contains(selectionRange) ||
        selectionRangeIntersectsStringVariables(string, selectionRange)) {
      return false;
    }

    // This is null when the literal is not part of a call's format-string parameter or when any
    // specification is not in natural order.
    MultiMap<Integer, PhpHighlightFormatStringParametersUsagesHandler.RelativeRange> relativeSpecificationRanges =
      getRelativeSpecificationRangesInNaturalOrder(project, string);

    if (relativeSpecificationRanges == null) return false;

    // The selection may not overlap a specification such as %d, so no specification is cut apart
    // or moved into the new argument.
    return !selectionRangeIntersectsSpecificationsRanges(selectionRange, string, relativeSpecificationRanges.values());
  }

  @Nullable
  private static StringLiteralExpression getString(@NotNull PsiElement element) {
    // The upward search stops at a Statement, so a literal in an enclosing statement is never
    // picked.
    return (StringLiteralExpression)getParentByCondition(element, false, StringLiteralExpression.INSTANCEOF, Statement.INSTANCEOF);
  }

  /**
   * This returns the specification ranges grouped by key only when the format string is fully
   * parseable and numbered in natural order. Otherwise counting the specifications before the
   * selection would not give the argument position.
   */
  @Nullable
  private static MultiMap<Integer, PhpHighlightFormatStringParametersUsagesHandler.RelativeRange>
  getRelativeSpecificationRangesInNaturalOrder(Project project, StringLiteralExpression string) {
    PsiElement selectedFormatStringParameter = getSelectedFormatStringParameter(project, string);
    if (selectedFormatStringParameter == null) return null;

    List<StringLiteralExpression> expressions = PhpFormatFunctionParametersMismatchInspection.getLiteralExpressions(selectedFormatStringParameter);
    MultiMap<Integer, ConversionSpecification> specifications =
      PhpFormatFunctionParametersMismatchInspection.getConversionSpecifications(expressions);

    // "%0\$d, %1\$d and %0\$d" is an example of not natural order:
    if (specifications == null || !specifications.values().stream().allMatch(r -> r.naturalOrder())) return null;

    return PhpHighlightFormatStringParametersUsagesHandler.getRelativeSpecificationRanges(specifications, expressions);
  }

  @Nullable
  public static PsiElement getSelectedFormatStringParameter(Project project, @Nullable StringLiteralExpression string) {
    // The nearest enclosing call is used, since the literal may sit deeper, for instance as one
    // operand of a concatenation that forms the format parameter.
    FunctionReference reference = (FunctionReference)getParentByCondition(string, FunctionReference.INSTANCEOF);
    if (reference == null) return null;

    int formatStringIndex = PhpHighlightFormatStringParametersHandlerFactory.getFormatStringIndex(project, reference);

    PsiElement formatStringParameter = reference.getParameter(formatStringIndex);

    // The literal itself may be the parameter. A literal passed as a later argument, as in
    // printf("%s", "five"), yields null, because only the format string may be edited.
    return isAncestor(formatStringParameter, string, false) ? formatStringParameter : null;
  }

  private static boolean selectionRangeIntersectsSpecificationsRanges(TextRange selectionRange,
                                                                      StringLiteralExpression string,
                                                                      Collection<? extends PhpHighlightFormatStringParametersUsagesHandler.RelativeRange> relativeSpecificationRanges) {
    // The absolute selection is converted to offsets relative to the value start. For example, a
    // value starting at 100 with a selection of 107–111 gives 7–11.
    TextRange selectionRangeInsideExpression = selectionRange.shiftLeft(getAbsoluteValueRange(string).getStartOffset());

    return relativeSpecificationRanges
      .stream()
      .filter(r -> r.getContainingExpression() == string)
      .anyMatch(r ->r.getRangeInsideExpression().intersectsStrict(selectionRangeInsideExpression));
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    // The preconditions are rechecked here because invoke returns quietly instead of failing if
    // the code has changed since availability was computed.
    TextRange selectionRange = getSelectionRange(editor);
    if (selectionRange == null) return;
    StringLiteralExpression string = getString(element);
    if (string == null) return;

    MultiMap<Integer, PhpHighlightFormatStringParametersUsagesHandler.RelativeRange> relativeSpecificationRanges =
      getRelativeSpecificationRangesInNaturalOrder(project, string);

    if (relativeSpecificationRanges == null) return;

    TextRange selectionRangeRelativeToElement = selectionRange.shiftLeft(getAbsoluteValueRange(string).getStartOffset());
    
    PsiElement selectedFormatStringParameter = getSelectedFormatStringParameter(project, string);
    if (selectedFormatStringParameter == null) return;
    FunctionReference reference = (FunctionReference)getParentByCondition(string, FunctionReference.INSTANCEOF);
    if (reference == null) return;
    // The argument is inserted before the literal is replaced, because the counting compares
    // specification owners with this exact string instance and its offsets.
    insertNewFormatParameter(relativeSpecificationRanges, string, selectionRangeRelativeToElement, reference, selectedFormatStringParameter);
    replaceSelectionWithFormatParameter(selectionRangeRelativeToElement, string);
  }

  private static void replaceSelectionWithFormatParameter(TextRange selectionRangeRelativeToElement, StringLiteralExpression string) {
    // getContents is the literal without its quotes, which matches the relative range. For
    // example, "It is five o'clock" with range 6–10 becomes "It is %s o'clock".
    String updatedContent = selectionRangeRelativeToElement.replace(string.getContents(), "%s");
    // The new literal keeps the original quote style, so escaping rules stay the same.
    string.replace(PhpPsiElementFactory.createStringLiteralExpression(string.getProject(), updatedContent, string.isSingleQuote()));
  }

  private static void insertNewFormatParameter(MultiMap<Integer, PhpHighlightFormatStringParametersUsagesHandler.RelativeRange> relativeSpecificationRanges,
                                               StringLiteralExpression selectedString,
                                               TextRange selectedRangeRelativeToString,
                                               FunctionReference functionReference,
                                               PsiElement selectedFormatStringParameter) {
    // Each specification before the selection consumes one argument, so the new argument must
    // follow that many existing arguments after the format string.
    int conversionsCountSpecificationsBeforeSelectedRange =
      countConversionsSpecificationsBeforeSelectedRange(selectedString, selectedRangeRelativeToString, relativeSpecificationRanges);

    PsiElement argumentToAppendBefore = findArgumentToAppendBefore(selectedFormatStringParameter, conversionsCountSpecificationsBeforeSelectedRange);
    Project project = selectedString.getProject();
    ParameterList list = functionReference.getParameterList();
    if (list == null) return;

    // A comma after the anchor means the anchor is not the last argument.
    PsiElement nextSibling = getNextSiblingIgnoreWhitespace(argumentToAppendBefore, true);

    boolean hasTrailingComma = isOfType(nextSibling, PhpTokenTypes.opCOMMA);
    // If a comma follows the anchor, the new argument goes right after that comma and a further
    // comma is added after it. Otherwise a comma is appended after the anchor first. For
    // printf("%d five %s", 1, "x"), the count is 1, the anchor is 1, and the result is 1, "five",
    // "x".
    PsiElement comma =
      nextSibling != null && hasTrailingComma ? nextSibling : list.addAfter(createComma(project), argumentToAppendBefore);

    // The extracted argument is built from the selected substring of the contents, with the same
    // single- or double-quote style as its source.
    PsiElement extractedStringPart = list.addAfter(
      new PhpStringLiteralLazyStringPartDescriptor(project, selectedRangeRelativeToString.substring(selectedString.getContents()),
                                                   selectedString.isSingleQuote()).getElement(),
      comma);
    if (hasTrailingComma) {
      list.addAfter(createComma(project), extractedStringPart);
    }
  }

  private static int countConversionsSpecificationsBeforeSelectedRange(StringLiteralExpression string,
                                                                       TextRange selectedRelativeToString,
                                                                       MultiMap<Integer, PhpHighlightFormatStringParametersUsagesHandler.RelativeRange> specificationsRanges) {
    // Sorting by each literal's start offset and then by the offset inside the literal gives
    // document order across all literals of a concatenated format string.
    Comparator<PhpHighlightFormatStringParametersUsagesHandler.RelativeRange> comparator = Comparator.comparingInt((PhpHighlightFormatStringParametersUsagesHandler.RelativeRange e) -> getStartOffset(e.getContainingExpression()))
      .thenComparing(e -> e.getRangeInsideExpression().getStartOffset());

    int result = 0;
    for (PhpHighlightFormatStringParametersUsagesHandler.RelativeRange specificationRange : specificationsRanges.values()
      .stream()
      .sorted(comparator)
      .collect(Collectors.toList())) {
      // Counting stops at the first specification in a literal that starts later, or later in the
      // same literal than the selection start. All specifications in earlier literals are counted.
      if (getStartOffset(specificationRange.getContainingExpression()) > getStartOffset(string) ||
          string == specificationRange.getContainingExpression() &&
          specificationRange.getRangeInsideExpression().getStartOffset() > selectedRelativeToString.getStartOffset()) {
        break;
      }
      result++;
    }

    return result;
  }

  private static int getStartOffset(StringLiteralExpression string) {
    return string.getTextRange().getStartOffset();
  }

  @NotNull
  private static PsiElement findArgumentToAppendBefore(@NotNull PsiElement selectedFormatStringParameter,
                                                       int conversionsSpecificationsBeforeSelectedRange) {
    // Counting starts at the format-string parameter itself, so with n specifications before the
    // selection the anchor is the n-th expression after it.
    PsiElement argumentToAppendBefore = selectedFormatStringParameter;

    while (conversionsSpecificationsBeforeSelectedRange > 0) {
      PsiElement nextSibling = getNextSiblingByCondition(argumentToAppendBefore, PhpExpression.INSTANCEOF);
      // With fewer arguments than specifications, the walk stops at the last expression and the
      // new argument is appended at the end. For example, printf("%s %s five", "a") anchors on
      // "a".
      if (nextSibling == null) {
        break;
      }
      argumentToAppendBefore = nextSibling;
      conversionsSpecificationsBeforeSelectedRange--;
    }

    return argumentToAppendBefore;
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return PhpBundle.message("extract.selected.string.part.as.format.function.argument");
  }

  @NotNull
  @Override
  public String getText() {
    // The menu text is the same as the family name, since the action has no variants.
    return getFamilyName();
  }
}
