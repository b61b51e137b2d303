/*
 * Lets the editor reindent every element except a heredoc closing marker, which may be reindented
 * only when the project's language level supports flexible heredocs.
 */
package com.jetbrains.php.lang.editor;

import com.intellij.openapi.editor.IndentStrategy;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;

import org.jetbrains.annotations.NotNull;

public class PhpIndentStrategy implements IndentStrategy {
  @Override
  public boolean canIndent(int indentationStartOffset, int indentationEndOffset, @NotNull PsiElement element) {
    IElementType elementType = element.getNode().getElementType();
    return elementType != PhpTokenTypes.HEREDOC_END ||
           PhpLanguageFeature.FLEXIBLE_HEREDOCS.isSupported(element.getProject());
  }
}
