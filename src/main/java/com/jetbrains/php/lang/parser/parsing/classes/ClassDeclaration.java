package com.jetbrains.php.lang.parser.parsing.classes;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpParserErrors;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.parser.parsing.Attributes;
import com.jetbrains.php.lang.parser.parsing.TypeDeclaration;
import com.jetbrains.php.lang.parser.parsing.calls.Function;

/**
 * Class, interface, trait and enum declarations, and anonymous classes.
 * <pre>
 * ClassDeclaration ===> [Attributes] {abstract | final | readonly} (class | interface | trait | enum) NAME
 *                       [: BackedType] [extends ClassNames] [implements ClassNames] { ClassStatementList }
 * </pre>
 * The CLASS node always holds an EXTENDS_LIST and an IMPLEMENTS_LIST, empty when the clause is absent.
 */
public class ClassDeclaration {
  /**
   * Only these start a declaration; modifiers with none of them after are rolled back.
   */
  private static final TokenSet CLASS_KEYWORDS = TokenSet.create(PhpTokenTypes.kwCLASS, PhpTokenTypes.kwINTERFACE,
                                                                 PhpTokenTypes.kwTRAIT, PhpTokenTypes.kwENUM);
  /**
   * "readonly" is not here because it comes as an identifier; the loop below checks it separately.
   */
  private static final TokenSet CLASS_MODIFIERS = TokenSet.create(PhpTokenTypes.kwABSTRACT, PhpTokenTypes.kwFINAL);

  public static IElementType parse(PhpPsiBuilder builder) {
    // The mark sits before the attributes so that a rollback also gives back the attributes and
    // modifiers.
    PsiBuilder.Marker declaration = builder.mark();
    Attributes.parseAttributesList(builder);
    // Modifiers may repeat and come in any order; eat always returns true, so the second operand
    // advances only when the token is "readonly".
    while (builder.compareAndEat(CLASS_MODIFIERS) || ClassMemberModifiers.mayBeReadonlyProperty(builder) && eat(builder)) {
      // modifiers
    }
    if (!builder.compare(CLASS_KEYWORDS)) {
      declaration.rollbackTo();
      return PhpElementTypes.EMPTY_INPUT;
    }
    // Both flags are read before advanceLexer consumes the keyword.
    boolean isInterface = builder.compare(PhpTokenTypes.kwINTERFACE);
    boolean isEnum = builder.compare(PhpTokenTypes.kwENUM);
    builder.advanceLexer();
    // Keywords are not accepted as a class name; a missing name is reported and parsing goes on to
    // the clauses and body.
    if (!ClassConstant.parseConstantName(builder, false)) {
      builder.error(PhpParserErrors.expected(PhpBundle.message("identifier")));
    }
    // Only an enum takes a backing type; after "class" a colon is left in place.
    if (isEnum && builder.compareAndEat(PhpTokenTypes.opCOLON)) {
      if (TypeDeclaration.parseType(builder, PhpElementTypes.BACKED_ENUM_TYPE) == PhpElementTypes.EMPTY_INPUT) {
        builder.error(PhpParserErrors.expected(PhpBundle.message("type")));
      }
    }
    parseExtendsAndImplements(builder, isInterface);
    parseBody(builder);
    declaration.done(PhpStubElementTypes.CLASS);
    return PhpStubElementTypes.CLASS;
  }

  /**
   * "class [(args)] [extends ...] [implements ...] { members }" after "new", as a CLASS node.
   */
  public static IElementType parseAnonymous(PhpPsiBuilder builder) {
    // Expects the current token to be "class"; an anonymous class has no name and no modifiers.
    PsiBuilder.Marker declaration = builder.mark();
    builder.advanceLexer(); // class
    // Constructor arguments come before any extends clause.
    if (builder.compare(PhpTokenTypes.chLPAREN)) {
      Function.parseFunctionCallParameterList(builder);
    }
    parseExtendsAndImplements(builder, false);
    parseBody(builder);
    declaration.done(PhpStubElementTypes.CLASS);
    return PhpStubElementTypes.CLASS;
  }

  private static boolean eat(PhpPsiBuilder builder) {
    builder.advanceLexer();
    return true;
  }

  private static void parseExtendsAndImplements(PhpPsiBuilder builder, boolean isInterface) {
    // Both list nodes are finished even when their keyword is absent, so the CLASS node always
    // holds them.
    PsiBuilder.Marker extendsList = builder.mark();
    if (builder.compareAndEat(PhpTokenTypes.kwEXTENDS)) {
      // an interface may extend several interfaces, a class one class
      if (isInterface) {
        parseClassNamesList(builder);
      }
      else if (ClassReference.parse(builder) == PhpElementTypes.EMPTY_INPUT) {
        // A class takes a single parent name; a missing one is reported.
        builder.error(PhpParserErrors.getClassReferenceExpectedMessage());
      }
    }
    extendsList.done(PhpElementTypes.EXTENDS_LIST);

    PsiBuilder.Marker implementsList = builder.mark();
    if (builder.compareAndEat(PhpTokenTypes.kwIMPLEMENTS)) {
      parseClassNamesList(builder);
    }
    implementsList.done(PhpElementTypes.IMPLEMENTS_LIST);
  }

  private static void parseBody(PhpPsiBuilder builder) {
    // The body is parsed only when "{" is there.
    if (builder.match(PhpTokenTypes.chLBRACE)) {
      ClassStatementList.parse(builder);
      builder.match(PhpTokenTypes.chRBRACE);
    }
  }

  /**
   * ClassNames ===> ClassReference {, ClassReference}; reports a missing name after a comma or at
   * the start.
   */
  public static void parseClassNamesList(PhpPsiBuilder builder) {
    // do-while: at least one name is parsed, so "implements {" and a trailing comma each report a
    // missing name.
    do {
      if (ClassReference.parse(builder) == PhpElementTypes.EMPTY_INPUT) {
        builder.error(PhpParserErrors.getClassReferenceExpectedMessage());
      }
    }
    while (builder.compareAndEat(PhpTokenTypes.opCOMMA));
  }
}
