/*
 * Sets up the platform's template-language error filter with three Twig delimiter token types, the
 * Twig view provider class and the HTML language ID.
 */
package com.jetbrains.twig;

import com.intellij.codeInsight.highlighting.TemplateLanguageErrorFilter;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.psi.tree.TokenSet;

public class TwigHighlightErrorFilter extends TemplateLanguageErrorFilter {
  protected TwigHighlightErrorFilter() {
    super(TokenSet.create(TwigTokenTypes.STATEMENT_BLOCK_START,
                          TwigTokenTypes.PRINT_BLOCK_START,
                          TwigTokenTypes.PRINT_BLOCK_END),
          TwigFileViewProvider.class, HTMLLanguage.INSTANCE.getID());
  }
}
