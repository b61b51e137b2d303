package com.jetbrains.php.lang.parser.parsing.classes;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;

/**
 * The modifiers in front of class members: public, protected, private, static, abstract, final,
 * var and readonly (which the lexer gives as an identifier).
 */
public class ClassMemberModifiers {
  private static final String READONLY = "readonly";

  /**
   * Eats any modifiers into a MODIFIER_LIST node, which is built even when there are none; returns
   * how many were eaten.
   */
  public static int parseVariableModifiers(PhpPsiBuilder builder) {
    // The node is finished even with a count of 0, so every member gets a MODIFIER_LIST.
    PsiBuilder.Marker modifiers = builder.mark();
    int count = 0;
    while (true) {
      if (builder.compareAndEat(PhpTokenTypes.tsMODIFIERS) || builder.compareAndEat(PhpTokenTypes.kwVAR)) {
        count++;
      }
      else if (mayBeReadonlyProperty(builder) && !(!builder.readonlyPropertiesSupported() && readonlyIsType(builder))) {
        // "readonly" is a modifier unless readonly properties are unsupported and it stands as a
        // type; with support on it is always eaten here.
        builder.advanceLexer();
        count++;
      }
      else {
        break;
      }
    }
    modifiers.done(PhpElementTypes.MODIFIER_LIST);
    return count;
  }

  /**
   * Whether the current token is "readonly".
   */
  public static boolean mayBeReadonlyProperty(PhpPsiBuilder builder) {
    // Case is ignored, so "ReadOnly" matches too.
    return builder.compare(PhpTokenTypes.IDENTIFIER) && READONLY.equalsIgnoreCase(builder.getTokenText());
  }

  /**
   * Whether "readonly" stands where a type does: directly before the variable or the "&" / "..."
   * of a parameter, so it names a class "readonly" rather than modifying the member.
   */
  public static boolean readonlyIsType(PhpPsiBuilder builder) {
    IElementType next = builder.lookAhead();
    return next == PhpTokenTypes.VARIABLE || next == PhpTokenTypes.opVARIADIC || next == PhpTokenTypes.opBIT_AND;
  }
}
