// Stand-in for the IDE platform's LayeredLexerEditorHighlighter: tokens of registered types are re-lexed by their layer's highlighter.
package com.intellij.openapi.editor.ex.util;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

public class LayeredLexerEditorHighlighter extends LexerEditorHighlighter {
  private final Map<IElementType, LayerDescriptor> myLayers = new HashMap<>();

  public LayeredLexerEditorHighlighter(@NotNull SyntaxHighlighter highlighter, @Nullable EditorColorsScheme scheme) {
    super(highlighter, scheme);
  }

  public void registerLayer(@NotNull IElementType tokenType, @NotNull LayerDescriptor layerHighlighter) {
    myLayers.put(tokenType, layerHighlighter);
  }

  public void unregisterLayer(@NotNull IElementType tokenType) {
    myLayers.remove(tokenType);
  }

  @Override
  protected void addToken(@NotNull CharSequence text, int start, int end, @NotNull IElementType type, @NotNull SyntaxHighlighter highlighter) {
    // The layer's token separator and background key are ignored here; the platform's layered
    // highlighter uses both.
    LayerDescriptor layer = myLayers.get(type);
    if (layer == null) {
      super.addToken(text, start, end, type, highlighter);
      return;
    }
    SyntaxHighlighter layerHighlighter = layer.getLayerHighlighter();
    Lexer lexer = layerHighlighter.getHighlightingLexer();
    lexer.start(text, start, end, 0);
    int covered = start;
    while (lexer.getTokenType() != null) {
      super.addToken(text, lexer.getTokenStart(), lexer.getTokenEnd(), lexer.getTokenType(), layerHighlighter);
      covered = lexer.getTokenEnd();
      lexer.advance();
    }
    if (covered < end) super.addToken(text, covered, end, type, highlighter);
  }
}
