/*
 * Editor highlighter for Smarty config files. It reuses the Smarty file highlighter's
 * token-to-color mapping but swaps its lexer for a LayeredLexer over SmartyConfigLexer.
 */
package com.jetbrains.smarty;

import com.intellij.lexer.LayeredLexer;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.ex.util.LexerEditorHighlighter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SmartyConfigHighlighter extends LexerEditorHighlighter {

  public SmartyConfigHighlighter(@Nullable Project project, @Nullable VirtualFile virtualFile, @NotNull EditorColorsScheme colors) {
    // The anonymous subclass overrides only the lexer, so colors still come from the Smarty
    // highlighter. Each call returns a fresh lexer.
    super(new SmartyHighlighter.SmartyFileHighlighter(project) {
      @Override
      public @NotNull Lexer getHighlightingLexer() {
        return new LayeredLexer(new SmartyConfigLexer());
      }
    }, colors);
  }
}
