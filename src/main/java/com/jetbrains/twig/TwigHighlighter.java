/*
 * Highlights Twig templates in two layers. The base layer runs the Twig lexer over the whole file
 * and colours Twig tokens. Each TEMPLATE_HTML_TEXT token is then coloured again by the highlighter
 * of the file's template data language. The data language comes from the project and file; when
 * either is missing, or the language has no file type, plain text is used instead.
 * TwigFileHighlighter maps token types to colour keys through a static table that is filled once,
 * when the class loads.
 */
package com.jetbrains.twig;

import com.intellij.lexer.LayeredLexer;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.ex.util.LayerDescriptor;
import com.intellij.openapi.editor.ex.util.LayeredLexerEditorHighlighter;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.webcore.template.TemplateLanguageFileUtil;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TwigHighlighter extends LayeredLexerEditorHighlighter {
    public TwigHighlighter(@Nullable Project project, @Nullable VirtualFile file, @NotNull EditorColorsScheme colors) {
        // The Twig highlighter must exist as the base layer before the data layer is registered at
        // the end of the constructor.
        super(new TwigFileHighlighter(project), colors);

        FileType dataFileType = null;

        // The data-language lookup needs both a project and a file, so it is skipped when either
        // is null.
        if (project != null && file != null) {
            dataFileType = TemplateLanguageFileUtil.getTemplateDataLanguage(project, file).getAssociatedFileType();
        }

        // A null from either path becomes plain text, so the data layer still gets a file type to
        // build its highlighter from.
        if (dataFileType == null) {
            dataFileType = FileTypes.PLAIN_TEXT;
        }

        SyntaxHighlighter dataLayerHighlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(dataFileType, project,
                file);

        // Every TEMPLATE_HTML_TEXT range found by the Twig lexer is coloured by the data-language
        // highlighter instead of the Twig table.
        registerLayer(TwigTokenTypes.TEMPLATE_HTML_TEXT, new LayerDescriptor(dataLayerHighlighter, ""));
    }

    public static class TwigFileHighlighter extends SyntaxHighlighterBase {
        private final Project myProject;

        public TwigFileHighlighter(@Nullable Project project) {
            super();
            myProject = project;
        }

        @NotNull
        @Override
        public Lexer getHighlightingLexer() {
            // Each call returns a new lexer, and the project is passed on so that TwigLexer reads
            // that project's Twig configuration.
            return new LayeredLexer(new TwigLexer(myProject));
        }

        /**
         * Holds the token-type to colour-key table; it is written only in the static block below,
         * and any type not in it looks up as null.
         */
        private static final Map<IElementType, TextAttributesKey> keys1;

        static {
            keys1 = new HashMap<>();

            fillMap(keys1, TwigTokenTypes.KEYWORDS, TwigHighlighterData.KEYWORD);
            fillMap(keys1, TwigTokenTypes.OPERATORS, TwigHighlighterData.OPERATION_SIGN);
            fillMap(keys1, TwigTokenTypes.STRING_LITERALS, TwigHighlighterData.STRING);
            fillMap(keys1, TwigTokenTypes.PARENTHS, TwigHighlighterData.BRACKETS);
            fillMap(keys1, TwigTokenTypes.COMMENTS, TwigHighlighterData.COMMENT);

            // These token types sit in no TokenSet group, so they are mapped one by one.
            keys1.put(TwigTokenTypes.NUMBER, TwigHighlighterData.NUMBER);
            keys1.put(TwigTokenTypes.BAD_CHARACTER, TwigHighlighterData.BAD_CHARACTER);
            keys1.put(TwigTokenTypes.IDENTIFIER, TwigHighlighterData.IDENTIFIER);
        }

        @Override
        public TextAttributesKey @NotNull [] getTokenHighlights(IElementType tokenType) {
            // TWIG_TEMPLATE is the base key for every token, with the specific key stacked on it.
            // For an unmapped type such as VAR_IDENTIFIER the lookup gives null, so only the
            // background key is supplied.
            return pack(TwigHighlighterData.TWIG_TEMPLATE, keys1.get(tokenType));
        }
    }
}
