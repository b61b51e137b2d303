// Stand-in for the IDE platform's TemplateDataElementType: the element type of a template file's data-language part, naming the template's text token and the outer-fragment token.
package com.intellij.psi.templateLanguages;

import com.intellij.lang.Language;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class TemplateDataElementType extends IElementType {
  private final IElementType myTemplateElementType;
  private final IElementType myOuterElementType;

  public TemplateDataElementType(@NonNls @NotNull String debugName, @NotNull Language language,
                                 @NotNull IElementType templateElementType, @NotNull IElementType outerElementType) {
    super(debugName, language);
    myTemplateElementType = templateElementType;
    myOuterElementType = outerElementType;
  }

  /** The token of the template language that holds data-language text. */
  public @NotNull IElementType getTemplateElementType() { return myTemplateElementType; }

  /** The token under which the data language sees the template's own constructs. */
  public @NotNull IElementType getOuterElementType() { return myOuterElementType; }

  /** The ranges the data language sees as outer fragments: every token of the template lexer but the data text. */
  protected @NotNull TemplateDataModifications collectTemplateModifications(@NotNull CharSequence sourceCode, @NotNull com.intellij.lexer.Lexer baseLexer) {
    TemplateDataModifications modifications = new TemplateDataModifications();
    baseLexer.start(sourceCode);
    while (baseLexer.getTokenType() != null) {
      if (baseLexer.getTokenType() != myTemplateElementType) {
        com.intellij.openapi.util.TextRange range = new com.intellij.openapi.util.TextRange(baseLexer.getTokenStart(), baseLexer.getTokenEnd());
        modifications.addOuterRange(range, isInsertionToken(baseLexer.getTokenType(), range.subSequence(sourceCode)));
      }
      baseLexer.advance();
    }
    return modifications;
  }

  /** Whether the template token stands for text inserted into the data language (an outer fragment that yields data text). */
  protected boolean isInsertionToken(@org.jetbrains.annotations.Nullable IElementType tokenType, @NotNull CharSequence tokenSequence) {
    return false;
  }
}
