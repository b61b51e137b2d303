package com.jetbrains.php.lang.parser.parsing.classes;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpParserErrors;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.parser.parsing.Attributes;
import com.jetbrains.php.lang.parser.parsing.StatementList;
import com.jetbrains.php.lang.parser.parsing.functions.Function;
import com.jetbrains.php.lang.parser.parsing.functions.IsReference;
import com.jetbrains.php.lang.parser.parsing.functions.ParameterList;

/**
 * ClassMethod ===> [Attributes] Modifiers function [&] NAME ( Parameters ) [: Type] ( { Statements } | ; )
 * <p>
 * Builds CLASS_METHOD with its modifier list; returns EMPTY_INPUT with nothing consumed when no
 * "function" follows the attributes and modifiers.
 */
public class ClassMethod {
  public static IElementType parse(PhpPsiBuilder builder) {
    // Marked before the attributes so the rollback gives them back as well.
    PsiBuilder.Marker method = builder.mark();
    Attributes.parseAttributesList(builder);
    ClassMemberModifiers.parseVariableModifiers(builder);
    if (!builder.compareAndEat(PhpTokenTypes.kwFUNCTION)) {
      method.rollbackTo();
      return PhpElementTypes.EMPTY_INPUT;
    }
    // The optional "&" of a method that returns by reference.
    IsReference.parse(builder);
    // keywords are valid method names, as in "function list()"
    if (!ClassConstant.parseConstantName(builder, true)) {
      builder.error(PhpParserErrors.expected(PhpBundle.message("identifier")));
    }
    // A missing parenthesis does not stop the parameters, return type and body from being parsed.
    builder.match(PhpTokenTypes.chLPAREN);
    ParameterList.parse(builder, false);
    builder.match(PhpTokenTypes.chRPAREN);
    Function.parseReturnType(builder);
    // Without a body only ";" is expected, as for abstract and interface methods.
    if (builder.compare(PhpTokenTypes.chLBRACE)) {
      StatementList.parseFast(builder);
    }
    else {
      builder.match(PhpTokenTypes.opSEMICOLON);
    }
    method.done(PhpStubElementTypes.CLASS_METHOD);
    return PhpStubElementTypes.CLASS_METHOD;
  }
}
