/*
 * Builds the Twig lexer. A _TwigLexer scanner, set up from the project's Twig configuration state,
 * is wrapped in a FlexAdapter. Runs of neighbouring tokens of the listed types are then joined, so
 * a long HTML stretch reaches the highlighter and the data layer as one token.
 */
package com.jetbrains.twig;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.twig.parser.TwigKeywords;

import org.jetbrains.annotations.Nullable;

public class TwigLexer extends MergingLexerAdapter implements TwigKeywords {
    /**
     * Token types whose adjacent runs are merged into a single token:
     * COMMENT_TEXT
     * WHITE_SPACE
     * TEMPLATE_HTML_TEXT
     * VERBATIM_CONTENT
     */
    private static final TokenSet TOKENS_TO_MERGE = TokenSet.create(
            TwigTokenTypes.COMMENT_TEXT,
            TwigTokenTypes.WHITE_SPACE,
            TwigTokenTypes.TEMPLATE_HTML_TEXT,
            TwigTokenTypes.VERBATIM_CONTENT
    );

    public TwigLexer(@Nullable final Project project) {
        super(newInstance(project), TOKENS_TO_MERGE);
    }

    /**
     * Each call builds a new scanner, so lexers share no scanning position. The project may be
     * null and is passed straight to TwigConfiguration.
     */
    public static FlexAdapter newInstance(@Nullable final Project project) {
        return new FlexAdapter(new _TwigLexer(TwigConfiguration.getInstance(project).getState()));
    }
}
