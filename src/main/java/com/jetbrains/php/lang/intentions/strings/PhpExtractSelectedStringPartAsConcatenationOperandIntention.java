/*
 * Splits a PHP string literal around the editor selection into up to three literal parts: the text
 * before the selection, the selected text and the text after it. These parts go to
 * `PhpConvertStringRepresentationIntentionBase` together with the concatenation converter as the
 * target representation. The nested supplier builds the parts and decides whether they apply. It
 * needs a selection inside the literal's value, a literal that is neither heredoc nor nowdoc, and
 * no embedded variable cut in half. The intention also needs more than one part, so selecting the
 * whole value offers nothing. The static range helpers are public, so code outside this class can
 * use them too.
 */
package com.jetbrains.php.lang.intentions.strings;

import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.SmartList;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.intentions.stringDoc.PhpHeredocToStringIntention;
import com.jetbrains.php.lang.intentions.strings.converters.PhpConcatenationStringRepresentationConverter;
import com.jetbrains.php.lang.intentions.strings.converters.PhpInterpolationStringRepresentationConverter;
import com.jetbrains.php.lang.intentions.strings.converters.PhpStringLiteralLazyStringPartDescriptor;
import com.jetbrains.php.lang.intentions.strings.converters.PhpStringPartDescriptor;
import com.jetbrains.php.lang.intentions.strings.converters.PhpStringRepresentationConverter;
import com.jetbrains.php.lang.intentions.strings.converters.PhpStringRepresentationPartsSupplier;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExtractSelectedStringPartAsConcatenationOperandIntention
    extends PhpConvertStringRepresentationIntentionBase<StringLiteralExpression, BinaryExpression> {

  @Override
  protected PhpStringRepresentationPartsSupplier<StringLiteralExpression> getFromRepresentationPartsSupplier() {
    return PhpExtractSelectedStringPartStringRepresentationPartsSupplier.INSTANCE;
  }

  @Override
  protected boolean isAvailable(Project project, StringLiteralExpression element, List<PhpStringPartDescriptor> parts) {
    // With no selection the part list is empty. If the selection covers the whole value there is a
    // single part, so there is nothing to extract.
    return super.isAvailable(project, element, parts) && parts.size() > 1;
  }

  @Override
  protected PhpStringRepresentationConverter<BinaryExpression> getToConverter() {
    return PhpConcatenationStringRepresentationConverter.INSTANCE;
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return PhpBundle.message("extract.selected.string.part.as.concatenation.operand");
  }

  @NotNull
  @Override
  public String getText() {
    return getFamilyName();
  }

  @Nullable
  public static TextRange getSelectionRange(@Nullable Editor editor) {
    // Only the current caret is read, so with several carets only its selection counts; null means
    // no editor or no selection.
    if (editor == null) return null;

    final Caret caret = editor.getCaretModel().getCurrentCaret();
    return caret.hasSelection() ? TextRange.create(caret.getSelectionStart(), caret.getSelectionEnd()) : null;
  }

  @NotNull
  public static TextRange getAbsoluteValueRange(@NotNull StringLiteralExpression element) {
    // The value range is relative to the literal and excludes the quotes. Shifting it by the
    // literal's start offset gives document offsets that can be compared with the selection. For
    // example, a literal at offset 10 with value range 1..4 gives 11..14.
    return element.getValueRange().shiftRight(element.getTextRange().getStartOffset());
  }

  public static boolean selectionRangeIntersectsStringVariables(@NotNull StringLiteralExpression element,
                                                                @NotNull TextRange selectionRange) {
    // True only when a variable overlaps the selection without being fully inside it. Selecting a
    // whole variable, or not touching one, is allowed. For example, selection 5..8 and variable
    // 7..10 overlap but the variable is not contained, so the result is true.
    return PhpPsiUtil.getChildren(element, Variable.INSTANCEOF).stream()
      .map(PsiElement::getTextRange)
      .anyMatch((variableRange) -> !selectionRange.contains(variableRange) && selectionRange.intersectsStrict(variableRange));
  }

  private static class PhpExtractSelectedStringPartStringRepresentationPartsSupplier
    implements PhpStringRepresentationPartsSupplier<StringLiteralExpression> {

    static final PhpStringRepresentationPartsSupplier<StringLiteralExpression> INSTANCE = new PhpExtractSelectedStringPartStringRepresentationPartsSupplier();

    @NotNull
    @Override
    public List<PhpStringPartDescriptor> getStringParts(@NotNull StringLiteralExpression element, @Nullable Editor editor) {

      final List<PhpStringPartDescriptor> result = new SmartList<>();

      final TextRange selectionRange = getSelectionRange(editor);
      // Shifting left by the value's absolute start turns the selection into offsets that index
      // `getContents()`. For example, a value starting at 11 with selection 12..15 gives 1..4.
      final TextRange selectionRangeRelativeToElement =
        selectionRange != null ? selectionRange.shiftLeft(getAbsoluteValueRange(element).getStartOffset()) : null;

      if (selectionRangeRelativeToElement != null) {

        final String contents = element.getContents();

        final Project project = element.getProject();
        final boolean singleQuote = element.isSingleQuote();

        // The prefix is added only when the selection starts after the value's first character, so
        // no empty leading literal is made.
        if (selectionRangeRelativeToElement.getStartOffset() > 0) {
          result.add(
            new PhpStringLiteralLazyStringPartDescriptor(project,
                                                         contents.substring(0, selectionRangeRelativeToElement.getStartOffset()),
                                                         singleQuote)
          );
        }

        // The selected text is always a part of its own, kept in the raw escaped form of the
        // source with the original quote style.
        result.add(new PhpStringLiteralLazyStringPartDescriptor(project, selectionRangeRelativeToElement.substring(contents), singleQuote));

        // The suffix is added only when text remains after the selection. For example, contents
        // "hello world" with relative selection 6..11 give just "hello " and "world".
        if (selectionRangeRelativeToElement.getEndOffset() < contents.length()) {
          result.add(
            new PhpStringLiteralLazyStringPartDescriptor(project,
                                                         contents.substring(selectionRangeRelativeToElement.getEndOffset()),
                                                         singleQuote)
          );
        }
      }

      return result;
    }

    @Override
    public boolean isAvailable(@NotNull StringLiteralExpression element, @Nullable Editor editor) {
      final TextRange selectionRange = getSelectionRange(editor);
      // The containment check uses document offsets on both sides, so a selection that reaches
      // into the quotes or outside the literal is rejected.
      return selectionRange != null && getAbsoluteValueRange(element).contains(selectionRange) &&
             !element.isHeredoc() &&
             !PhpHeredocToStringIntention.isNowdoc(element) &&
             !selectionRangeIntersectsStringVariables(element, selectionRange) ;
    }

    @Nullable
    @Override
    public StringLiteralExpression getTargetElement(@NotNull PsiElement element) {
      // The target literal is found the same way the interpolation converter finds it.
      return PhpInterpolationStringRepresentationConverter.INSTANCE.getTargetElement(element);
    }
  }
}
