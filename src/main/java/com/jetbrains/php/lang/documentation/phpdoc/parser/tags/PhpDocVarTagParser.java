/*
 * Reads a variable and its types in either order after the tag name, such as `int $x` or `$x int`,
 * and labels the tag node phpDocParam. parseVar is also used for callable parameters in
 * PhpDocTagParser.
 */
package com.jetbrains.php.lang.documentation.phpdoc.parser.tags;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;

/**
 * Parses the {@link com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocVarTag PhpDocVarTag}.
 */
public class PhpDocVarTagParser extends PhpDocTagParser {

  @Override
  public boolean parseContents(PhpPsiBuilder builder) {
    return parse(builder);
  }

  /**
   * @param builder {@link PhpPsiBuilder}
   *
   * @return {@code true} if parsing is successful and {@code false} otherwise.
   */
  protected boolean parse(PhpPsiBuilder builder) {
    // With the variable first, types after it are optional and the result is true.
    if (parseVar(builder)) {
      parseVariableTypes(builder);
      return true;
    }
    PsiBuilder.Marker start = builder.mark();
    if (parseVariableTypes(builder) && parseVar(builder)) {
      start.drop();
      return true;
    }
    // The types-then-variable attempt is undone when the variable is missing. Types alone are then
    // parsed again and kept, but false is returned.
    start.rollbackTo();
    // types without a variable are still parsed
    if (!parseVariableTypes(builder)) {
    }
    return false;
  }

  protected boolean parseVariableTypes(PhpPsiBuilder builder) {
    return parseTypes(builder);
  }

  /**
   * Accepts an optional `&`, then an optional `...`, then a DOC_VARIABLE with an optional
   * DOC_UNLIMITED token; without the variable, the `&` and `...` are rolled back too.
   */
  public static boolean parseVar(PhpPsiBuilder builder) {
    PsiBuilder.Marker tag = builder.mark();
    builder.compareAndEat(DOC_AMPERSAND);

    if (builder.compare(DOC_TEXT) && "...".equals(builder.getTokenText())) {
      builder.advanceLexer();
    }

    if (builder.compareAndEat(DOC_VARIABLE)) {
      if (builder.compare(DOC_UNLIMITED)) {
        builder.advanceLexer();
      }
      tag.done(phpDocVariable);
      return true;
    }
    tag.rollbackTo();
    return false;
  }

  @Override
  public IElementType getElementType() {
    return phpDocParam;
  }
}
