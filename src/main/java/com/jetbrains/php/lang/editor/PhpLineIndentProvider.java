/*
 * Plugs PHP into the platform's generic indent calculation for Java-like languages. Each PHP token
 * type is translated through a static table into the shared syntax roles that the base provider
 * reasons about. Injected editor windows get a cached highlighter iterator.
 */
package com.jetbrains.php.lang.editor;

import com.intellij.injected.editor.EditorWindow;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.psi.impl.source.codeStyle.SemanticEditorPosition;
import com.intellij.psi.impl.source.codeStyle.lineIndent.JavaLikeLangLineIndentProvider;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpLineIndentProvider extends JavaLikeLangLineIndentProvider {
  /**
   * Filled once in the static block and only read afterwards; a token type absent from it maps to
   * null and carries no role for indentation.
   */
  private static final HashMap<IElementType, SemanticEditorPosition.SyntaxElement> SYNTAX_MAP = new HashMap<>();

  @Override
  @Nullable
  protected SemanticEditorPosition.SyntaxElement mapType(@NotNull IElementType tokenType) {
    return SYNTAX_MAP.get(tokenType);
  }

  @Override
  public boolean isSuitableForLanguage(@NotNull Language language) {
    return language.is(PhpLanguage.INSTANCE);
  }

  @Override
  @NotNull
  protected HighlighterIterator getIteratorAtPosition(@NotNull Editor editor, int position) {
    // For an injected editor window with a project, the highlighter is cached per editor and
    // dropped whenever the PSI modification count changes. Other editors use the base lookup.
    if (editor instanceof EditorWindow && editor.getProject() != null) {
      EditorHighlighter editorHighlighter =
        CachedValuesManager.getManager(editor.getProject()).getCachedValue(editor, () -> {
          return CachedValueProvider.Result.create(editor.getHighlighter(), PsiModificationTracker.MODIFICATION_COUNT);
        });
      return editorHighlighter.createIterator(position);
    }
    return super.getIteratorAtPosition(editor, position);
  }

  static {
    SYNTAX_MAP.put(PhpTokenTypes.WHITE_SPACE, JavaLikeElement.Whitespace);
    SYNTAX_MAP.put(PhpTokenTypes.opSEMICOLON, JavaLikeElement.Semicolon);
    SYNTAX_MAP.put(PhpTokenTypes.chLBRACE, JavaLikeElement.BlockOpeningBrace);
    // "${" counts as a block-opening brace just like "{", so it pairs with "}" for indentation.
    SYNTAX_MAP.put(PhpTokenTypes.DOLLAR_LBRACE, JavaLikeElement.BlockOpeningBrace);
    SYNTAX_MAP.put(PhpTokenTypes.chRBRACE, JavaLikeElement.BlockClosingBrace);
    SYNTAX_MAP.put(PhpTokenTypes.chLBRACKET, JavaLikeElement.ArrayOpeningBracket);
    // An attribute start is treated like "[", so attribute lists indent the same way as array
    // literals closed by "]".
    SYNTAX_MAP.put(PhpTokenTypes.ATTRIBUTE_START, JavaLikeElement.ArrayOpeningBracket);
    SYNTAX_MAP.put(PhpTokenTypes.chRBRACKET, JavaLikeElement.ArrayClosingBracket);
    SYNTAX_MAP.put(PhpTokenTypes.chLPAREN, JavaLikeElement.LeftParenthesis);
    SYNTAX_MAP.put(PhpTokenTypes.chRPAREN, JavaLikeElement.RightParenthesis);
    SYNTAX_MAP.put(PhpTokenTypes.kwCASE, JavaLikeElement.SwitchCase);
    SYNTAX_MAP.put(PhpTokenTypes.kwDEFAULT, JavaLikeElement.SwitchDefault);
    SYNTAX_MAP.put(PhpTokenTypes.opCOLON, JavaLikeElement.Colon);
    SYNTAX_MAP.put(PhpTokenTypes.kwIF, JavaLikeElement.IfKeyword);
    SYNTAX_MAP.put(PhpTokenTypes.kwELSE, JavaLikeElement.ElseKeyword);
    SYNTAX_MAP.put(PhpTokenTypes.kwFOR, JavaLikeElement.ForKeyword);
    // foreach shares the for role, so both loop forms get the same indentation rules.
    SYNTAX_MAP.put(PhpTokenTypes.kwFOREACH, JavaLikeElement.ForKeyword);
    SYNTAX_MAP.put(PhpTokenTypes.kwDO, JavaLikeElement.DoKeyword);
    SYNTAX_MAP.put(PhpTokenTypes.C_STYLE_COMMENT, JavaLikeElement.BlockComment);
    SYNTAX_MAP.put(PhpDocTokenTypes.DOC_COMMENT_END, JavaLikeElement.DocBlockEnd);
    SYNTAX_MAP.put(PhpDocTokenTypes.DOC_COMMENT_START, JavaLikeElement.DocBlockStart);
    SYNTAX_MAP.put(PhpTokenTypes.opCOMMA, JavaLikeElement.Comma);
    SYNTAX_MAP.put(PhpTokenTypes.LINE_COMMENT, JavaLikeElement.LineComment);
    // Both the plain and the echo opening tag mark the start of PHP code for indentation purposes.
    SYNTAX_MAP.put(PhpTokenTypes.PHP_OPENING_TAG, JavaLikeElement.LanguageStartDelimiter);
    SYNTAX_MAP.put(PhpTokenTypes.PHP_ECHO_OPENING_TAG, JavaLikeElement.LanguageStartDelimiter);
  }
}
