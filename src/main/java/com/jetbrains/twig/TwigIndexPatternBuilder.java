package com.jetbrains.twig;

import com.intellij.lexer.Lexer;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.search.IndexPatternBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TwigIndexPatternBuilder implements IndexPatternBuilder {
    @Nullable
    @Override
    public Lexer getIndexingLexer(@NotNull PsiFile file) {
        return file instanceof TwigFile ? new TwigLexer(file.getProject()) : null;
    }

    @Nullable
    @Override
    public TokenSet getCommentTokenSet(@NotNull PsiFile file) {
        // Only the text between the delimiters is searched, because COMMENT_START and COMMENT_END
        // are left out. Non-Twig files get no lexer from getIndexingLexer.
        return TokenSet.create(TwigTokenTypes.COMMENT_TEXT);
    }

    @Override
    public int getCommentStartDelta(IElementType tokenType) {
        // Zero deltas search the whole token, since the delimiters are already separate tokens.
        return 0;
    }

    @Override
    public int getCommentEndDelta(IElementType tokenType) {
        return 0;
    }
}
