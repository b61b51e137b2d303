package com.jetbrains.php.lang.parser.parsing.classes;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.parsing.Namespace;

/**
 * ClassReference ===> [NamespaceReference] IDENTIFIER | static
 * <p>
 * Builds a CLASS_REFERENCE node; returns EMPTY_INPUT with nothing consumed when no name starts here.
 */
public class ClassReference {
  public static IElementType parse(PhpPsiBuilder builder) {
    PsiBuilder.Marker reference = builder.mark();
    // "static" is taken alone, never after a namespace prefix.
    if (builder.compareAndEat(PhpTokenTypes.kwSTATIC)) {
      reference.done(PhpElementTypes.CLASS_REFERENCE);
      return PhpElementTypes.CLASS_REFERENCE;
    }
    // Any prefix is consumed here; the rollback below undoes it when no name follows.
    IElementType namespace = Namespace.parseReference(builder);
    if (builder.compareAndEat(PhpTokenTypes.IDENTIFIER)) {
      reference.done(PhpElementTypes.CLASS_REFERENCE);
      return PhpElementTypes.CLASS_REFERENCE;
    }
    // a keyword after a namespace prefix, as in "\Foo\List", is still a class name
    if (namespace != PhpElementTypes.EMPTY_INPUT && builder.compare(PhpTokenTypes.tsKEYWORDS)) {
      builder.remapToIdentifier();
      builder.advanceLexer();
      reference.done(PhpElementTypes.CLASS_REFERENCE);
      return PhpElementTypes.CLASS_REFERENCE;
    }
    // Gives back every token read, the namespace prefix included.
    reference.rollbackTo();
    return PhpElementTypes.EMPTY_INPUT;
  }
}
