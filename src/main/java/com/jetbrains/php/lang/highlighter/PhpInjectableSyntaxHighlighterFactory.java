/*
 * Supplies the syntax highlighter for injected PHP fragments, using a lexer that accepts code with
 * or without an opening tag.
 */
package com.jetbrains.php.lang.highlighter;

import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.lang.parser.PhpInjectableParserDefinition;

import org.jetbrains.annotations.NotNull;

public class PhpInjectableSyntaxHighlighterFactory extends SyntaxHighlighterFactory {
  @Override
  public @NotNull SyntaxHighlighter getSyntaxHighlighter(final Project project, final VirtualFile virtualFile) {
    // Project and file are not used to pick the lexer; only the project is passed on.
    return new PhpFileSyntaxHighlighter(new PhpInjectableParserDefinition.PhpWithOptionalOpenTagLexer(), project);
  }
}
