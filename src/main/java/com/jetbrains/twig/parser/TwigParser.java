package com.jetbrains.twig.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Each parse wraps the given builder in a new TwigPsiBuilder.
 */
public class TwigParser implements PsiParser {
  @Override
  public @NotNull ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
    return new TwigPsiBuilder(builder).buildPsiTree(root);
  }
}
