/*
 * Builds the editor highlighter for PHP files, which colors PHP tokens with the PHP syntax
 * highlighter and sends HTML template-data tokens to a second layer. That layer uses the
 * highlighter of the file's template data language, which is looked up from the project and file.
 * If that lookup cannot yield a file type, the layer falls back to plain text.
 */
package com.jetbrains.php.lang.highlighter;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.ex.util.LayerDescriptor;
import com.intellij.openapi.editor.ex.util.LayeredLexerEditorHighlighter;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.PhpFileViewProvider;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpHighlighter extends LayeredLexerEditorHighlighter {

  public PhpHighlighter(@Nullable Project project, @Nullable VirtualFile vFile, @NotNull EditorColorsScheme colors) {
    this(project, vFile, colors, null);
  }

  /**
   * The PHP highlighter, built from the optional base lexer and project, forms the bottom layer;
   * the template highlighter is resolved only afterwards because the super call must come first.
   */
  public PhpHighlighter(@Nullable Project project, @Nullable VirtualFile vFile, @NotNull EditorColorsScheme colors, @Nullable Lexer baseLexer) {
    super(new PhpFileSyntaxHighlighter(baseLexer, project), colors);
    final SyntaxHighlighter highlighter = getHighlighter(project, vFile);
    // Template data (HTML) tokens are highlighted by the template language's highlighter
    @SuppressWarnings("deprecation") final SyntaxHighlighter layeredHighlighter = new SyntaxHighlighter() {
      @NotNull
      @Override
      public Lexer getHighlightingLexer() {
        return highlighter.getHighlightingLexer();
      }

      @Override
      public TextAttributesKey @NotNull [] getTokenHighlights(IElementType tokenType) {
        return highlighter.getTokenHighlights(tokenType);
      }
    };
    // Only tokens of type PhpTokenTypes.HTML are re-lexed by this layer, and the empty string is
    // the separator placed between joined HTML fragments.
    registerLayer(PhpTokenTypes.HTML, new LayerDescriptor(layeredHighlighter, ""));

  }

  @NotNull
  private static SyntaxHighlighter getHighlighter(Project project, VirtualFile vFile) {
    // With a null project or file, or a template language without an associated file type, type
    // stays null and plain-text highlighting is used.
    final FileType type = project != null && vFile != null
      ? PhpFileViewProvider.getTemplateDataLanguage(vFile, project).getAssociatedFileType() : null;
    SyntaxHighlighter highlighter =
      SyntaxHighlighterFactory.getSyntaxHighlighter(type != null ? type : FileTypes.PLAIN_TEXT, project, vFile);
    assert highlighter != null;
    return highlighter;
  }
}
