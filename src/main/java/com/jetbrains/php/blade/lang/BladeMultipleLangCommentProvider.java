/*
 * Chooses the commenter for PHP injected into a Blade host. A file qualifies only as an injected
 * PHP fragment whose injection host is a Blade injection host, and canProcess and getLineCommenter
 * share that check. If every host child lying within the host line at the selection start is raw
 * PHP text or a PHP fragment, the regular PHP commenter is returned. Otherwise the reduced
 * commenter is returned, which wraps the whole host line in a Blade comment and uses PHP block
 * delimiters for block comments.
 */
package com.jetbrains.php.blade.lang;

import com.intellij.codeInsight.generation.CommenterDataHolder;
import com.intellij.codeInsight.generation.SelfManagingCommenter;
import com.intellij.codeInsight.generation.SelfManagingCommenterUtil;
import com.intellij.injected.editor.DocumentWindow;
import com.intellij.lang.Commenter;
import com.intellij.lang.Language;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.templateLanguages.MultipleLangCommentProvider;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.blade.parser.BladeElementTypes;
import com.jetbrains.php.blade.psi.BladePsiLanguageInjectionHost;
import com.jetbrains.php.blade.psi.BladeTokenTypes;
import com.jetbrains.php.lang.PhpCommenter;
import com.jetbrains.php.lang.PhpLanguage;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladeMultipleLangCommentProvider implements MultipleLangCommentProvider {
    /**
     * The reduced commenter holds no fields, so a single shared instance serves every call.
     */
    private static final InjectedPhpCommenter REDUCED_PHP_COMMENTER = new InjectedPhpCommenter();
    private static final PhpCommenter PHP_COMMENTER = new PhpCommenter();

    @Nullable
    public Commenter getLineCommenter(PsiFile file, Editor editor, Language lineStartLanguage, Language lineEndLanguage) {
        final BladePsiLanguageInjectionHost host = getBladeInjectionHost(file);
        if (host != null) {
            // Mapping to host lines needs the injected document window; without one, the reduced
            // commenter is the fallback.
            DocumentWindow document = ObjectUtils.tryCast(editor.getDocument(), DocumentWindow.class);
            if (document == null) {
                return REDUCED_PHP_COMMENTER;
            }

            // Only the selection start is used, so a multi-line selection is judged by its first
            // line.
            final TextRange hostLine = getHostLineRange(editor.getSelectionModel().getSelectionStart(), document);

            if (hasLineOnlyPhpFragments(host, hostLine)) {
                return PHP_COMMENTER;
            }

            return REDUCED_PHP_COMMENTER;
        }

        return null;
    }

    /**
     * Checks that the current line contains only PHP code
     */
    private static boolean hasLineOnlyPhpFragments(BladePsiLanguageInjectionHost host, @NotNull TextRange line) {
        // An empty host gives false. Children not wholly inside the line are filtered out, and if
        // none remain, allMatch on an empty stream is true, so the PHP commenter is chosen.
        return host.getChildren().length != 0 &&
                Arrays.stream(host.getChildren())
                        .filter(e -> line.contains(e.getTextRange()))
                        .map(PsiUtilCore::getElementType).allMatch(t ->
                        (BladeTokenTypes.TEMPLATE_PHP_TEXT == t || BladeElementTypes.PHP_FRAGMENT == t));
    }

    @NotNull
    private static TextRange getHostLineRange(int offset, @NotNull DocumentWindow document) {
        // The offset is mapped to a line in the injected document, then to the host line, and that
        // line's start and end offsets are read from the host document.
        final int injectedLine = document.getLineNumber(offset);
        final int hostLine = document.injectedToHostLine(injectedLine);

        return new TextRange(document.getDelegate().getLineStartOffset(hostLine), document.getDelegate().getLineEndOffset(hostLine));
    }

    public boolean canProcess(PsiFile file, FileViewProvider viewProvider) {
        return getBladeInjectionHost(file) != null;
    }

    @Nullable
    private static BladePsiLanguageInjectionHost getBladeInjectionHost(PsiFile file) {
        // Both checks must hold; otherwise null is returned, which also makes canProcess false.
        if (file.getLanguage() == PhpLanguage.INSTANCE && InjectedLanguageManager.getInstance(file.getProject()).isInjectedFragment(file)) {
            final PsiLanguageInjectionHost host = InjectedLanguageManager.getInstance(file.getProject()).getInjectionHost(file);
            // An injection host of any other kind does not count as Blade.
            return host instanceof BladePsiLanguageInjectionHost ? ((BladePsiLanguageInjectionHost) host) : null;
        }
        return null;
    }

    /**
     * Has no line comment prefix and PHP block delimiters. As a self-managing commenter,
     * commentLine edits the host document directly, while block operations call the shared utility
     * with the PHP delimiters on the document they are given.
     */
    private static class InjectedPhpCommenter implements Commenter, SelfManagingCommenter<CommenterDataHolder> {
        @Nullable
        public String getLineCommentPrefix() {
            return null;
        }

        @NotNull
        public String getBlockCommentPrefix() {
            return "/*";
        }

        @NotNull
        public String getBlockCommentSuffix() {
            return "*/";
        }

        @Nullable
        public String getCommentedBlockCommentPrefix() {
            return null;
        }

        @Nullable
        public String getCommentedBlockCommentSuffix() {
            return null;
        }

        /**
         * No commenting state is kept, so both state factories return null.
         */
        @Nullable
        public CommenterDataHolder createLineCommentingState(int startLine, int endLine, @NotNull Document document, @NotNull PsiFile file) {
            return null;
        }

        @Nullable
        public CommenterDataHolder createBlockCommentingState(int selectionStart, int selectionEnd, @NotNull Document document,
                                                              @NotNull PsiFile file) {
            return null;
        }

        public void commentLine(int line, int offset, @NotNull Document document, @Nullable CommenterDataHolder data) {
            // Wraps the whole host line in a Blade comment, working on the host document and host offsets.
            if (document instanceof DocumentWindow) {
                final DocumentWindow documentWindow = (DocumentWindow) document;
                final Document bladeDocument = documentWindow.getDelegate();
                // The injected line must be converted to a host line before offsets are read from
                // the delegate, because offsets differ between the two documents.
                final int bladeLine = documentWindow.injectedToHostLine(line);
                final int selectionStart = bladeDocument.getLineStartOffset(bladeLine);
                final int selectionEnd = bladeDocument.getLineEndOffset(bladeLine);
                // The returned range is not used; the Blade delimiters are inserted around the
                // full host line.
                SelfManagingCommenterUtil.insertBlockComment(selectionStart, selectionEnd, bladeDocument, "{{--", "--}}");
            }
        }

        public void uncommentLine(int line, int offset, @NotNull Document document, @Nullable CommenterDataHolder data) {
        }

        /**
         * No line is ever reported as already commented.
         */
        public boolean isLineCommented(int line, int offset, @NotNull Document document, @NotNull CommenterDataHolder data) {
            return false;
        }

        @Nullable
        public String getCommentPrefix(int line, @NotNull Document document, @NotNull CommenterDataHolder data) {
            return null;
        }

        @Nullable
        public TextRange getBlockCommentRange(int selectionStart, int selectionEnd, @NotNull Document document, @NotNull CommenterDataHolder data) {
            // Block ranges are found with the PHP delimiters, not the Blade ones used by
            // commentLine.
            return SelfManagingCommenterUtil.getBlockCommentRange(selectionStart, selectionEnd, document, this.getBlockCommentPrefix(), this.getBlockCommentSuffix());
        }

        @Nullable
        public String getBlockCommentPrefix(int selectionStart, @NotNull Document document, @NotNull CommenterDataHolder data) {
            return this.getBlockCommentPrefix();
        }

        @Nullable
        public String getBlockCommentSuffix(int selectionEnd, @NotNull Document document, @NotNull CommenterDataHolder data) {
            return this.getBlockCommentSuffix();
        }

        public void uncommentBlockComment(int startOffset, int endOffset, Document document, CommenterDataHolder data) {
            SelfManagingCommenterUtil.uncommentBlockComment(startOffset, endOffset, document, this.getBlockCommentPrefix(), this.getBlockCommentSuffix());
        }

        @NotNull
        public TextRange insertBlockComment(int startOffset, int endOffset, Document document, CommenterDataHolder data) {
            TextRange range = SelfManagingCommenterUtil.insertBlockComment(startOffset, endOffset, document, this.getBlockCommentPrefix(), this.getBlockCommentSuffix());
            return range;
        }
    }
}
