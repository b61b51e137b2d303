// Stand-in for the IDE platform's LightPsiParser: a parser that only drives the builder (the tree is taken from it afterwards).
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

public interface LightPsiParser {
  void parseLight(IElementType root, PsiBuilder builder);
}
