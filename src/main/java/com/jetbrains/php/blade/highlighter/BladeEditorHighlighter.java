/*
 * Builds the layered editor highlighter for Blade files. The Blade highlighter lexes the whole
 * text first. Ranges it marks as template PHP or template HTML are then lexed again by the PHP and
 * HTML highlighters for the same project and file. Each layer uses an empty separator string, so
 * nothing is inserted between the pieces handed to a layer.
 */
package com.jetbrains.php.blade.highlighter;

import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.ex.util.LayerDescriptor;
import com.intellij.openapi.editor.ex.util.LayeredLexerEditorHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.blade.psi.BladeTokenTypes;
import com.jetbrains.php.lang.PhpLanguage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladeEditorHighlighter extends LayeredLexerEditorHighlighter {
  public BladeEditorHighlighter(@Nullable final Project project, @Nullable final VirtualFile virtualFile, @NotNull final EditorColorsScheme colors) {
    // The base layer must be the Blade highlighter, since its lexer produces the TEMPLATE_PHP_TEXT
    // and TEMPLATE_HTML_TEXT tokens that the layers below are keyed on.
    super(new BladeSyntaxHighlighter(project), colors);
    final SyntaxHighlighter phpHighlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(PhpLanguage.INSTANCE, project, virtualFile);
    LayerDescriptor phpLayer = new LayerDescriptor(phpHighlighter, "");
    registerLayer(BladeTokenTypes.TEMPLATE_PHP_TEXT, phpLayer);

    SyntaxHighlighter htmlHighlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(HTMLLanguage.INSTANCE, project, virtualFile);
    LayerDescriptor htmlLayer = new LayerDescriptor(htmlHighlighter, "");
    registerLayer(BladeTokenTypes.TEMPLATE_HTML_TEXT, htmlLayer);
  }
}
