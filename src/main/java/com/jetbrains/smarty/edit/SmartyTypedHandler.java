/*
 * Adjusts typing inside Smarty templates, and HTML files whose view provider is Smarty.
 * `beforeCharTyped` checks the typed character and may handle it itself, in which case it returns
 * STOP, or leave it to the editor by returning CONTINUE. A typed `{` is inserted directly when the
 * left delimiter is `{`. Typing the last character of the right delimiter goes to
 * `insertCloseTagIfNeeded`, which adds a matching closing tag when the opened tag is still
 * unclosed. Typing `#` pairs or overtypes `#` characters. Each step that reads the PSI tree first
 * commits the document, so the tree matches the text just typed.
 */
package com.jetbrains.smarty.edit;

import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.ide.highlighter.HtmlFileType;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.smarty.SmartyCompletionContributor;
import com.jetbrains.smarty.SmartyFileType;
import com.jetbrains.smarty.SmartyFileViewProvider;
import com.jetbrains.smarty.SmartyLanguage;
import com.jetbrains.smarty.config.SmartyConfiguration;
import com.jetbrains.smarty.lang.SmartyTokenTypes;
import com.jetbrains.smarty.lang.lexer.SmartyLexer;
import com.jetbrains.smarty.lang.psi.SmartyCompositeElementTypes;
import com.jetbrains.smarty.lang.psi.SmartyTag;

import org.jetbrains.annotations.NotNull;

public class SmartyTypedHandler extends TypedHandlerDelegate {

    @NotNull
    @Override
    public TypedHandlerDelegate.Result beforeCharTyped(final char c, @NotNull final Project project, @NotNull final Editor editor, @NotNull final PsiFile file, @NotNull final FileType fileType) {
        TypedHandlerDelegate.Result error = TypedHandlerDelegate.Result.CONTINUE;
        PsiFile templateFile = file.getViewProvider().getPsi(SmartyLanguage.INSTANCE);
        SmartyConfiguration config = SmartyConfiguration.getInstance(project);
        // Returns early unless the file is a Smarty file, or an HTML file with a Smarty view
        // provider where the `{` typed is the configured left delimiter.
        if (file.getFileType() != SmartyFileType.INSTANCE && !(file.getViewProvider() instanceof SmartyFileViewProvider &&
                c == '{' &&
                file.getFileType() == HtmlFileType.INSTANCE &&
                "{".equals(config.getSmartyDelimiters().first))) {
            return error;
        }
        int offset = editor.getCaretModel().getOffset();
        // Inserts the brace with the caret left before it, commits, then steps the caret past it.
        // STOP stops the editor from inserting the typed brace a second time.
        if ("{".equals(config.getSmartyDelimiters().first) && c == '{'){
            typeInStringAndMoveCaret(editor, String.valueOf(c), 0);
            PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);
            documentManager.commitDocument(editor.getDocument());
            EditorModificationUtil.moveCaretRelatively(editor, 1);
            return TypedHandlerDelegate.Result.STOP;
        }
        String rightDelimiter = SmartyLexer.getRightDelimiter(project);
        // Only the last character of the right delimiter triggers close-tag handling; with
        // delimiter `}` this is `}`.
        char rightDelimiterLastSymbol = rightDelimiter.charAt(rightDelimiter.length() - 1);
        if (c == rightDelimiterLastSymbol) {
            // Close-tag handling runs only when the highlighter token at the caret is Smarty code
            // and not a Smarty comment.
            if (editor.getHighlighter().createIterator(editor.getCaretModel().getOffset()).getTokenType() != SmartyTokenTypes.COMMENT &&
                    editor.getHighlighter().createIterator(editor.getCaretModel().getOffset()).getTokenType().getLanguage() == SmartyLanguage.INSTANCE) {

                insertCloseTagIfNeeded(editor, templateFile, project, rightDelimiterLastSymbol);
                return TypedHandlerDelegate.Result.STOP;
            }
            return error;
        }
        // For `#`, the leaf just before the caret decides: after a tag start, an existing `#` is
        // overtyped or one is added; after an identifier, an existing `#` is overtyped; on a `#`
        // token, the caret steps over it.
        if (templateFile != null && (c == '#')) {
            int off = editor.getCaretModel().getOffset();
            PsiElement elementAt = templateFile.findElementAt(off - 1);
            if (PhpPsiUtil.isOfType(elementAt, SmartyTokenTypes.START_TAG_START)) {
                char charAt = getCharAt(editor.getDocument(), offset);
                if (charAt == '#') {
                    EditorModificationUtil.moveCaretRelatively(editor, 1);
                    return TypedHandlerDelegate.Result.STOP;
                }
                // Adds a `#` while the caret stays in place, then returns CONTINUE so the typed
                // `#` is inserted too, leaving the caret between the pair.
                EditorModificationUtil.insertStringAtCaret(editor, "#", true, 0);
            } else if (PhpPsiUtil.isOfType(elementAt, SmartyTokenTypes.IDENTIFIER)) {
                char charAt = getCharAt(editor.getDocument(), offset);
                if (charAt == '#') {
                    EditorModificationUtil.moveCaretRelatively(editor, 1);
                    return TypedHandlerDelegate.Result.STOP;
                }
            } else if (PhpPsiUtil.isOfType(elementAt, SmartyTokenTypes.SHARP)) {
                EditorModificationUtil.moveCaretRelatively(editor, 1);
                return TypedHandlerDelegate.Result.STOP;
            }

        }
        return error;
    }

    /**
     * Returns char 0 for any offset outside the document, such as the caret at the very end, so
     * comparisons with a real character then fail.
     */
    private static char getCharAt(Document document, int offset) {
        return (offset < document.getTextLength() && offset >= 0) ?
                document.getCharsSequence().charAt(offset) :
                (char)0;
    }

    private static void typeInStringAndMoveCaret(Editor editor, String toTypeIn, int toMove) {

        EditorModificationUtil.insertStringAtCaret(editor, toTypeIn, true, toMove);
    }

    /**
     * Places the closing character at the caret, or overtypes one already there, and moves the
     * caret past it. If the tag just closed is a predefined function whose tag is still open,
     * inserts its closing tag after the caret. Returns true only when that closing tag was
     * inserted.
     */
    public static boolean insertCloseTagIfNeeded(Editor editor, final PsiFile file, Project project, char c) {
        Document document = editor.getDocument();
        PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);
        int offset = editor.getCaretModel().getOffset();

        documentManager.commitDocument(document);
        char charAt = getCharAt(document, offset);
        if (charAt != c) {
            typeInStringAndMoveCaret(editor, String.valueOf(c), 0);
            documentManager.commitDocument(document);
        }

        EditorModificationUtil.moveCaretRelatively(editor, 1);
        // Keeps `offset` equal to the caret, which is now just past the closing character, so
        // `offset - 2` is the character before it.
        offset++;

        // walk back to the name of the tag that was just closed
        HighlighterIterator iterator = editor.getHighlighter().createIterator(offset - 2);
        while (!iterator.atEnd() && ! iterator.getTokenType().equals(SmartyTokenTypes.PREDEFINED_FUNCTION)) {
            // A tag start reached before any predefined-function token means the tag just closed
            // has no such name, so there is nothing to pair.
            if (iterator.getTokenType() == SmartyTokenTypes.START_TAG_START || iterator.getTokenType() == SmartyTokenTypes.END_TAG_START) {
                return false;
            }
            iterator.retreat();
        }

        if (iterator.atEnd()) {
            return false;
        }

        // Checks the token before the name; an end-tag start means a closing tag such as `{/if}`
        // was just typed, and that needs no partner.
        if (! iterator.atEnd()) {
            iterator.retreat();
            if (!iterator.atEnd() && iterator.getTokenType().equals(SmartyTokenTypes.END_TAG_START)) {
                return false;
            }
            iterator.advance();
        }

        String tagName = document.getCharsSequence().subSequence(iterator.getStart(), iterator.getEnd()).toString();

        // Names that the completion contributor reports as unique get no closing tag.
        if (SmartyCompletionContributor.isUnique(tagName)) {
            return false;
        }

        PsiElement tagElement = file.findElementAt(iterator.getStart());

        while (PhpPsiUtil.isOfType(tagElement, SmartyCompositeElementTypes.TAG)) {
            if (tagElement != null) {
                tagElement = tagElement.getParent();
            }
        }

        if (tagElement == null) {
            return false;
        }

        boolean doInsertion = false;

        // An error element as the last child means the parser found the tag without its close.
        if (tagElement.getLastChild() instanceof PsiErrorElement) {
            doInsertion = true;
        }
        else {
            // look for an earlier unclosed tag with the same name
            iterator = editor.getHighlighter().createIterator(0);
            // Otherwise the highlighter tokens before the caret are scanned for a tag of the same
            // name whose enclosing SmartyTag still ends in an error element.
            while (iterator.getStart() < offset) {
                if (iterator.getTokenType() == SmartyTokenTypes.PREDEFINED_FUNCTION) {
                    String currentTagName = document.getCharsSequence().subSequence(iterator.getStart(), iterator.getEnd()).toString();
                    if (tagName.equals(currentTagName)) {
                        PsiElement currentTagElement = file.findElementAt(iterator.getStart());
                        currentTagElement = PsiTreeUtil.getParentOfType(currentTagElement, SmartyTag.class);
                        if (currentTagElement != null && currentTagElement.getLastChild() instanceof PsiErrorElement) {
                            doInsertion = true;
                            break;
                        }
                    }
                }
                iterator.advance();
            }
        }

        if (doInsertion) {
            // With delimiters `{` and `}` and the name `foreach`, this inserts `{/foreach}` with
            // the caret before it, between the opening and closing tags.
            typeInStringAndMoveCaret(editor, SmartyLexer.getLeftDelimiter(project) + "/" + tagName + SmartyLexer.getRightDelimiter(project), 0);
            return true;
        }
        else {
            return false;
        }
    }


}
