/*
 * Before a PHP range is formatted, adds or removes the empty parentheses after `new ClassName`,
 * depending on PLACE_PARENS_FOR_CONSTRUCTOR. process checks that the element is valid PHP and the
 * setting is nonzero, then hands the work to a visitor. The visitor walks the tree and records one
 * text range per affected `new` expression: a zero-length insertion point, or the span from "(" to
 * ")" to delete. Those ranges are then applied directly to the document in ascending offset order
 * and committed. The returned range is grown by the net change in length.
 */
package com.jetbrains.php.lang.formatter;

import com.intellij.application.options.CodeStyle;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiInvalidElementAccessException;
import com.intellij.psi.impl.source.codeStyle.PreFormatProcessor;
import com.intellij.util.ArrayUtil;
import com.intellij.util.SmartList;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;

import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpConstructorParensPreprocessor implements PreFormatProcessor {

    @Override
    public @NotNull TextRange process(@NotNull ASTNode element, @NotNull TextRange range) {
        final PsiElement psi = element.getPsi();
        // Non-PHP, invalid or PSI-less nodes fall through and get the range back unchanged.
        if (psi != null && psi.isValid() && psi.getLanguage().is(PhpLanguage.INSTANCE)) {
            final PhpCodeStyleSettings settings = CodeStyle.getCustomSettings(psi.getContainingFile(), PhpCodeStyleSettings.class);
            // 0 means parentheses are left untouched
            if (settings.PLACE_PARENS_FOR_CONSTRUCTOR != 0) {
                return new PhpConstructorVisitor(psi, range, settings.PLACE_PARENS_FOR_CONSTRUCTOR).process();
            }
        }
        return range;
    }

    private static final class PhpConstructorVisitor extends PhpRecursiveElementVisitor {
        private final @NotNull PsiElement myElement;
        private final @NotNull TextRange myRange;
        // 1 adds empty parentheses, 2 removes them
        private final int myPlaceParens;
        /**
         * Edits collected during the walk; they are applied only after the walk ends, so the tree
         * being visited is never changed under the visitor.
         */
        private final List<TextRange> myRangesToProcess = new SmartList<>();

        private PhpConstructorVisitor(@NotNull PsiElement element, @NotNull TextRange range, int placeParens) {
            myElement = element;
            myRange = range;
            myPlaceParens = placeParens;
        }

        /**
         * Returns the original range when the element is invalid, there is no document, or nothing
         * matched.
         */
        private @NotNull TextRange process() {
            PsiDocumentManager documentManager;
            Document document;
            try {
                documentManager = PsiDocumentManager.getInstance(myElement.getProject());
                document = documentManager.getDocument(myElement.getContainingFile());
            } catch (PsiInvalidElementAccessException e) {
                // The element became invalid before its file could be resolved, so no edit is
                // attempted.
                return myRange;
            }
            if (document != null) {
                // Pending PSI-level changes can keep the document blocked; flushing them first
                // lets the direct string edits below go through.
                documentManager.doPostponedOperationsAndUnblockDocument(document);
                myElement.accept(this);
                if (!myRangesToProcess.isEmpty()) {
                    // The delta arithmetic assumes each edit lies after all earlier ones, so the
                    // ranges are sorted by start offset first.
                    myRangesToProcess.sort(Comparator.comparingInt(TextRange::getStartOffset));
                    int delta = 0;
                    // Each edit shifts every later offset by the running delta, e.g. deleting "()"
                    // at 10–12 and then at 30–32 removes 28–30 on the second pass, leaving delta
                    // at -4.
                    for (TextRange range : myRangesToProcess) {
                        if (myPlaceParens == 2) {
                            document.deleteString(delta + range.getStartOffset(), delta + range.getEndOffset());
                            delta -= range.getLength();
                        }
                        else if (myPlaceParens == 1) {
                            // With inserts recorded at 15 and 40, the second lands at 42 because
                            // the first added two characters.
                            document.insertString(delta + range.getStartOffset(), "()");
                            delta += 2;
                        }
                    }
                    // Commits so the PSI matches the edited text before formatting continues on
                    // the grown range.
                    documentManager.commitDocument(document);
                    return myRange.grown(delta);
                }
            }
            return myRange;
        }

        @Override
        public void visitPhpNewExpression(NewExpression expression) {
            // Only expressions wholly inside the range and naming a class are edited; any other
            // expression is descended into so nested `new` expressions are still found.
            if (myRange.contains(expression.getTextRange()) && expression.getClassReference() != null) {
                final ParameterList parameterList = expression.getParameterList();
                if (parameterList != null) {
                    // Empty arguments can hold no nested `new`, so there is no recursion here.
                    if (ArrayUtil.isEmpty(parameterList.getParameters())) {
                        if (myPlaceParens == 2) {
                            final PsiElement rParen = expression.getLastChild();
                            // Deletes only when ")" is the last child and directly follows the
                            // parameter list, and "(" directly precedes it, ignoring whitespace.
                            // For `new Foo ( )` with "(" at 8 and ")" at 10, the range is 8–11, so
                            // inner whitespace goes too.
                            if (PhpPsiUtil.isOfType(rParen, PhpTokenTypes.chRPAREN) &&
                                PhpPsiUtil.getPrevSiblingIgnoreWhitespace(rParen, true) == parameterList) {
                                final PsiElement lParen = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(parameterList, true);
                                if (PhpPsiUtil.isOfType(lParen, PhpTokenTypes.chLPAREN)) {
                                    myRangesToProcess.add(TextRange.create(lParen.getTextOffset(), rParen.getTextOffset() + 1));
                                }
                            }
                        }
                    }
                    else {
                        // Non-empty arguments keep their parentheses, but may contain `new`
                        // expressions of their own.
                        super.visitPhpNewExpression(expression);
                    }
                }
                else if (myPlaceParens == 1) {
                    // A zero-length range at the end of the expression marks where "()" will be
                    // inserted.
                    myRangesToProcess.add(TextRange.from(expression.getTextRange().getEndOffset(), 0));
                }
            }
            else {
                super.visitPhpNewExpression(expression);
            }
        }
    }
}
