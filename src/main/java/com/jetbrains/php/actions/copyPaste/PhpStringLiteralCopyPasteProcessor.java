/*
 * Adjusts escaping when text is copied out of, or pasted into, PHP string literals, and does
 * nothing unless the smart-keys option for escaping symbols in string literals is on. On copy, the
 * text is unescaped only if every selected fragment lies inside one string-literal token and all
 * fragments share one quote kind. Otherwise null is returned and the text is kept as is. On paste,
 * the caret or selection start finds the enclosing StringLiteralExpression, and the text is
 * escaped for a heredoc, nowdoc, single-quoted or double-quoted context. Both directions are
 * limited by isSupportedFile.
 */
package com.jetbrains.php.actions.copyPaste;

import com.intellij.codeInsight.editorActions.CopyPastePreProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RawText;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.completion.smartEnter.PhpSmartKeysConfiguration;
import com.jetbrains.php.lang.intentions.PhpReplaceQuotesIntention;
import com.jetbrains.php.lang.intentions.stringDoc.PhpHeredocToStringIntention;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.util.PhpStringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpStringLiteralCopyPasteProcessor implements CopyPastePreProcessor {

    @Override
    @Nullable
    public String preprocessOnCopy(PsiFile file, int[] startOffsets, int[] endOffsets, String text) {
        if (isSupportedFile(file) && PhpSmartKeysConfiguration.getInstance().isEscapeSymbolsInStringLiterals()) {
            // Three states: 0 means no fragment has been checked yet, 1 means single-quoted and 2
            // means double-quoted. The first fragment fixes the value and each later fragment must
            // match it. Example: fragments in 'a' and "b" give 1 and then a mismatch, so nothing
            // is unescaped.
            int isSingleString = 0;
            boolean isStringOfSameType = true;
            for (int numOfFragment = 0; numOfFragment < startOffsets.length; numOfFragment++) {
                int startOffset = startOffsets[numOfFragment];
                PsiElement elementAtCaret = file.findElementAt(startOffset);
                // A fragment counts only if the token at its start is a string literal and the
                // fragment ends inside that same token; a selection that spans two tokens or
                // starts outside a string stops the scan.
                if (elementAtCaret == null ||
                        !PhpReplaceQuotesIntention.isStringLiteral(elementAtCaret) ||
                        startOffset < elementAtCaret.getTextRange().getStartOffset() ||
                        endOffsets[numOfFragment] > elementAtCaret.getTextRange().getEndOffset()
                ) {
                    isStringOfSameType = false;
                    break;
                }
                boolean isSingleQuote = true;
                // Single-quoted content and both single-quote delimiter tokens count as
                // single-quoted; any other token that passed isStringLiteral is treated as
                // double-quoted.
                if (!PhpPsiUtil.isOfType(elementAtCaret, PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE) &&
                        !PhpPsiUtil.isOfType(elementAtCaret, PhpTokenTypes.chRSINGLE_QUOTE) &&
                        !PhpPsiUtil.isOfType(elementAtCaret, PhpTokenTypes.chLSINGLE_QUOTE)) {
                    isSingleQuote = false;
                }
                if (isSingleString == 0) {
                    isSingleString = isSingleQuote ? 1 : 2;
                }
                if (isSingleQuote && isSingleString == 1 || !isSingleQuote && isSingleString == 2) {
                    // ok to continue checking
                } else {
                    isStringOfSameType = false;
                    break;
                }
            }
            if (isStringOfSameType) {
                // With no fragments at all, the loop never runs and isSingleString stays 0, so the
                // text is unescaped as double-quoted.
                return PhpStringUtil.unescapeText(text, isSingleString == 1, "\\n", "\\t", "\\r", "\\\\");
            }
        }

        return null; // preprocessing not required
    }

    @NotNull
    @Override
    public String preprocessOnPaste(Project project, PsiFile file, Editor editor, String text, RawText rawText) {
        if (!PhpSmartKeysConfiguration.getInstance().isEscapeSymbolsInStringLiterals()) {
            return text;
        }

        if (isSupportedFile(file)) {
            SelectionModel selectionModel = editor.getSelectionModel();
            // A non-empty selection is replaced by the paste, so its start is used; otherwise the
            // caret offset is used.
            int caretOffset = selectionModel.getSelectionStart() != selectionModel.getSelectionEnd() ? selectionModel.getSelectionStart() : editor.getCaretModel().getOffset();
            PsiElement element = file.findElementAt(caretOffset);
            StringLiteralExpression parent = PsiTreeUtil.getParentOfType(element, StringLiteralExpression.class);

            // The element must start after the literal's own start, so a caret on the opening
            // delimiter, where both offsets are equal, leaves the text unescaped.
            if (parent != null && parent.getTextOffset() < element.getTextOffset()) {
                if (parent.isHeredoc()) {
                    boolean isNowdoc = PhpHeredocToStringIntention.isNowdoc(parent);
                    // Nowdoc is escaped in single-quote mode with a single quote; heredoc is
                    // escaped in double-quote mode with a double quote; the remaining characters
                    // are passed as the set to escape.
                    text = PhpStringUtil.escapeText(text, isNowdoc, isNowdoc ? '\'' : '"', '\\', '$', '\n', '\t', '\r');
                } else {
                    boolean isParentSingleQuote = parent.isSingleQuote();
                    char quote = isParentSingleQuote ? '\'' : '"';
                    // Wraps the text in the literal's quotes and parses it. If that yields a
                    // concatenation of exactly text length plus 2, the paste is kept raw. Example:
                    // pasting a' . $b . 'c into a single-quoted string parses as 'a' . $b . 'c',
                    // so the user can split the string on purpose.
                    BinaryExpression concatExpr = PhpPsiElementFactory.createFirstFromText(project, BinaryExpression.class, quote + text + quote);
                    if (concatExpr != null &&
                            PhpPsiUtil.isOfType(concatExpr, PhpElementTypes.CONCATENATION_EXPRESSION) &&
                            concatExpr.getTextLength() == text.length() + 2 // no changes
                    ) {
                        return text;
                    }

                    if (!isParentSingleQuote) {
                        int offsetInString = caretOffset - parent.getTextOffset();
                        // Checks the character just before the caret in the literal's text, so
                        // pasting $a right after { in "x{}" gives "x{$a}" and keeps the
                        // interpolation working.
                        if (parent.getText().charAt(offsetInString - 1) == '{' && text.startsWith("$")) {
                            // do not escape '$sth' in string "....{$sth}..."
                        } else {
                            text = PhpStringUtil.escapeText(text, false, '\\', '$', '\n', '\t', '\r');
                        }
                    } else {
                        text = PhpStringUtil.escapeText(text, true, '\\', '$', '\n', '\t', '\r');
                    }
                }
            }
        }

        return text;
    }

    /**
     * Overridable hook that decides which files get this processing; the copy path checks it and
     * the paste path checks it after the option test.
     */
    protected boolean isSupportedFile(PsiFile file) {
        return file instanceof PhpFile;
    }

}
