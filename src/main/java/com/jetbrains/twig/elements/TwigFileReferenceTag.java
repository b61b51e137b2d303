package com.jetbrains.twig.elements;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.twig.TwigTokenTypes;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tag naming a template file whose quoted name may also be followed by "as", "import" or "only" ("{% import 'f' as m %}",
 * "{% from 'f' import m %}", "{% include 'f' only %}"): the lexer types them as keywords of their own, and they end the name
 * as an identifier does.
 */
public class TwigFileReferenceTag extends TwigTagWithFileReference {
  private static final TokenSet KEYWORDS_AFTER_NAME = TokenSet.create(TwigTokenTypes.AS_KEYWORD, TwigTokenTypes.IMPORT_KEYWORD, TwigTokenTypes.ONLY_KEYWORD);

  public TwigFileReferenceTag(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  protected @Nullable PsiElement extractNameElementFromStringText() {
    // The base lookup is tried first; this method only covers a name followed by one of the
    // keywords.
    PsiElement name = super.extractNameElementFromStringText();
    if (name != null) return name;
    List<PsiElement> children = new ArrayList<>();
    // White space is skipped, so the positions count tokens only.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!(child instanceof PsiWhiteSpace)) children.add(child);
    }
    // The expected layout is that of "{% include 'f' only %}": start delimiter, tag name, quote,
    // text, quote and keyword at positions 0 to 5.
    if (children.size() < 6 || !KEYWORDS_AFTER_NAME.contains(children.get(5).getNode().getElementType())) return null;
    IElementType quote = children.get(2).getNode().getElementType();
    // Both quotes must be of the same kind; otherwise no name element is returned.
    boolean quoted = (quote == TwigTokenTypes.SINGLE_QUOTE || quote == TwigTokenTypes.DOUBLE_QUOTE) && children.get(4).getNode().getElementType() == quote;
    return quoted ? children.get(3) : null;
  }
}
