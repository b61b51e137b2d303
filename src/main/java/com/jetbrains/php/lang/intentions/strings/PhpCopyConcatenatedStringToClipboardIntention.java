/*
 * Copies the text a PHP concatenation evaluates to onto the system clipboard, as far as it can be
 * known without running code. Both `isAvailable` and `invoke` look up the target binary expression
 * through the shared concatenation converter. `invoke` then asks that converter for the string
 * parts and swaps constant and class-constant references for their declared values. It writes each
 * string literal as its unescaped contents and every other operand as "?". For example, a part
 * `'a'` then a variable then `'b'` gives "a?b".
 */
package com.jetbrains.php.lang.intentions.strings;

import com.intellij.codeInsight.intention.BaseElementAtCaretIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.intentions.strings.converters.PhpConcatenationStringRepresentationConverter;
import com.jetbrains.php.lang.intentions.strings.converters.PhpStringPartDescriptor;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.util.PhpStringUtil;

import java.awt.datatransfer.StringSelection;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpCopyConcatenatedStringToClipboardIntention extends BaseElementAtCaretIntentionAction {

  /**
   * Written in place of each part that is still not a string literal after constant resolution, so
   * unknown operands stay visible in the copied text.
   */
  private static final String UNKNOWN_EXPRESSION_SYMBOL = "?";
  private static final PhpConcatenationStringRepresentationConverter CONVERTER = PhpConcatenationStringRepresentationConverter.INSTANCE;

  @Override
  public boolean isAvailable(@NotNull Project project,
                             Editor editor,
                             @NotNull PsiElement element) {
    // The intention is offered only when the converter finds a concatenation from the caret
    // element and also accepts it for this editor.
    final BinaryExpression expr = CONVERTER.getTargetElement(element);
    return expr != null && CONVERTER.isAvailable(expr, editor);
  }

  @Override
  public void invoke(@NotNull Project project,
                     Editor editor,
                     @NotNull PsiElement element) throws IncorrectOperationException {
    // The target is looked up again here rather than kept from `isAvailable`; if the lookup
    // returns null, nothing is copied.
    final BinaryExpression expr = CONVERTER.getTargetElement(element);
    if (expr != null) {
      // Constants are resolved before content mapping, so a constant whose value is a string
      // literal adds its text instead of "?".
      final String concatenationResult = StreamEx.of(CONVERTER.getStringParts(expr, editor))
        .map(PhpStringPartDescriptor::getElement)
        .map(PhpCopyConcatenatedStringToClipboardIntention::resolveConstantDefaultValue)
        .map(PhpCopyConcatenatedStringToClipboardIntention::getContentForClipboard)
        .joining();

      CopyPasteManager.getInstance().setContents(new StringSelection(concatenationResult));
    }
  }

  @NotNull
  private static PsiElement resolveConstantDefaultValue(@NotNull PsiElement element) {
    // Resolves one level only: if the declared value is itself a reference or a computed
    // expression, that value is returned and later becomes "?". A failed resolve, a target of
    // another type, or a missing value all return the element unchanged.
    if (element instanceof ConstantReference) {
      Constant constant = ObjectUtils.tryCast(((ConstantReference)element).resolve(), Constant.class);
      if (constant != null) {
        final PsiElement constantValue = constant.getValue();
        if (constantValue != null) {
          return constantValue;
        }
      }
    }
    if (element instanceof ClassConstantReference) {
      Field field = ObjectUtils.tryCast(((ClassConstantReference)element).resolve(), Field.class);
      if (field != null) {
        final PsiElement constantValue = field.getDefaultValue();
        if (constantValue != null) {
          return constantValue;
        }
      }
    }
    return element;
  }

  private static String getContentForClipboard(PsiElement element) {
    if (element instanceof StringLiteralExpression) {
      // Unescaping follows the literal's quote style, so escape sequences become the characters
      // PHP would produce for single or double quotes.
      return PhpStringUtil.unescapeText(((StringLiteralExpression)element).getContents(), ((StringLiteralExpression)element).isSingleQuote());
    }
    else {
      return UNKNOWN_EXPRESSION_SYMBOL;
    }
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return PhpBundle.message("copy.concatenated.string.to.clipboard");
  }

  @NotNull
  @Override
  public String getText() {
    // Shares its bundle key with the family name, so the menu text and the family name are the
    // same.
    return PhpBundle.message("copy.concatenated.string.to.clipboard");
  }
}
