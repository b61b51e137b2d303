package com.jetbrains.php.lang.lexer;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.psi.PhpElementType;

/**
 * The tokens of the PHP lexer and the token sets built from them. The PHPDoc tokens are inherited,
 * since PHP parsing code also reads names lexed inside doc comments.
 */
public interface PhpTokenTypes extends PhpDocTokenTypes {
  // template text and tags
  IElementType HTML = new PhpElementType("HTML");
  /**
   * The echo tag "<?=" is a separate token, and tsPHP_OPENING_TAGS groups both opening tags.
   */
  IElementType PHP_OPENING_TAG = new PhpElementType("php opening tag");
  IElementType PHP_ECHO_OPENING_TAG = new PhpElementType("php echo opening tag");
  IElementType PHP_CLOSING_TAG = new PhpElementType("php closing tag");

  // whitespace and comments
  IElementType WHITE_SPACE = new PhpElementType("white space");
  IElementType LINE_COMMENT = new PhpElementType("line comment");
  IElementType C_STYLE_COMMENT = new PhpElementType("C style comment");

  // names, numbers, strings
  IElementType VARIABLE = new PhpElementType("variable");
  IElementType VARIABLE_NAME = new PhpElementType("variable name");
  IElementType DOLLAR = new PhpElementType("$");
  IElementType DOLLAR_LBRACE = new PhpElementType("${");
  IElementType IDENTIFIER = new PhpElementType("identifier");
  IElementType DECIMAL_INTEGER = new PhpElementType("integer");
  IElementType HEX_INTEGER = new PhpElementType("hex integer");
  IElementType OCTAL_INTEGER = new PhpElementType("octal integer");
  IElementType BINARY_INTEGER = new PhpElementType("binary integer");
  IElementType FLOAT_LITERAL = new PhpElementType("float");
  IElementType STRING_LITERAL = new PhpElementType("string");
  IElementType STRING_LITERAL_SINGLE_QUOTE = new PhpElementType("single quoted string");
  IElementType ESCAPE_SEQUENCE = new PhpElementType("escape sequence");
  IElementType STRING_NEW_LINE = new PhpElementType("string new line");
  IElementType HEREDOC_START = new PhpElementType("heredoc start");
  IElementType HEREDOC_CONTENTS = new PhpElementType("heredoc contents");
  IElementType HEREDOC_END = new PhpElementType("heredoc end");
  /**
   * Opens a PHP 8 attribute, as in #[Attr].
   */
  IElementType ATTRIBUTE_START = new PhpElementType("#[");

  // keywords
  IElementType kwABSTRACT = new PhpElementType("abstract");
  IElementType kwARRAY = new PhpElementType("array");
  IElementType kwAS = new PhpElementType("as");
  IElementType kwBREAK = new PhpElementType("break");
  IElementType kwCALLABLE = new PhpElementType("callable");
  IElementType kwCASE = new PhpElementType("case");
  IElementType kwCATCH = new PhpElementType("catch");
  IElementType kwCLASS = new PhpElementType("class");
  IElementType kwCLONE = new PhpElementType("clone");
  IElementType kwCONST = new PhpElementType("const");
  IElementType kwCONTINUE = new PhpElementType("continue");
  IElementType kwDECLARE = new PhpElementType("declare");
  IElementType kwDEFAULT = new PhpElementType("default");
  IElementType kwDO = new PhpElementType("do");
  IElementType kwECHO = new PhpElementType("echo");
  IElementType kwELSE = new PhpElementType("else");
  IElementType kwELSEIF = new PhpElementType("elseif");
  IElementType kwENDDECLARE = new PhpElementType("enddeclare");
  IElementType kwENDFOR = new PhpElementType("endfor");
  IElementType kwENDFOREACH = new PhpElementType("endforeach");
  IElementType kwENDIF = new PhpElementType("endif");
  IElementType kwENDSWITCH = new PhpElementType("endswitch");
  IElementType kwENDWHILE = new PhpElementType("endwhile");
  IElementType kwENUM = new PhpElementType("enum");
  IElementType kwEXTENDS = new PhpElementType("extends");
  IElementType kwFINAL = new PhpElementType("final");
  IElementType kwFINALLY = new PhpElementType("finally");
  IElementType kwFN = new PhpElementType("fn");
  IElementType kwFOR = new PhpElementType("for");
  IElementType kwFOREACH = new PhpElementType("foreach");
  IElementType kwFUNCTION = new PhpElementType("function");
  IElementType kwGLOBAL = new PhpElementType("global");
  IElementType kwGOTO = new PhpElementType("goto");
  IElementType kwIF = new PhpElementType("if");
  IElementType kwIMPLEMENTS = new PhpElementType("implements");
  IElementType kwINCLUDE = new PhpElementType("include");
  IElementType kwINCLUDE_ONCE = new PhpElementType("include_once");
  IElementType kwINSTANCEOF = new PhpElementType("instanceof");
  IElementType kwINSTEADOF = new PhpElementType("insteadof");
  IElementType kwINTERFACE = new PhpElementType("interface");
  IElementType kwLIST = new PhpElementType("list");
  IElementType kwMATCH = new PhpElementType("match");
  IElementType kwNAMESPACE = new PhpElementType("namespace");
  IElementType kwNEW = new PhpElementType("new");
  IElementType kwPRINT = new PhpElementType("print");
  IElementType kwPRIVATE = new PhpElementType("private");
  IElementType kwPROTECTED = new PhpElementType("protected");
  IElementType kwPUBLIC = new PhpElementType("public");
  IElementType kwREQUIRE = new PhpElementType("require");
  IElementType kwREQUIRE_ONCE = new PhpElementType("require_once");
  IElementType kwRETURN = new PhpElementType("return");
  IElementType kwSTATIC = new PhpElementType("static");
  IElementType kwSWITCH = new PhpElementType("switch");
  IElementType kwTHROW = new PhpElementType("throw");
  IElementType kwTRAIT = new PhpElementType("trait");
  IElementType kwTRY = new PhpElementType("try");
  IElementType kwUNSET = new PhpElementType("unset");
  IElementType kwUSE = new PhpElementType("use");
  IElementType kwVAR = new PhpElementType("var");
  IElementType kwWHILE = new PhpElementType("while");
  IElementType kwYIELD = new PhpElementType("yield");

  // operators and punctuation
  IElementType opASGN = new PhpElementType("=");
  IElementType opPLUS_ASGN = new PhpElementType("+=");
  IElementType opMINUS_ASGN = new PhpElementType("-=");
  IElementType opMUL_ASGN = new PhpElementType("*=");
  IElementType opDIV_ASGN = new PhpElementType("/=");
  IElementType opREM_ASGN = new PhpElementType("%=");
  IElementType opEXP_ASGN = new PhpElementType("**=");
  IElementType opCONCAT_ASGN = new PhpElementType(".=");
  IElementType opBIT_AND_ASGN = new PhpElementType("&=");
  IElementType opBIT_OR_ASGN = new PhpElementType("|=");
  IElementType opBIT_XOR_ASGN = new PhpElementType("^=");
  IElementType opSHIFT_LEFT_ASGN = new PhpElementType("<<=");
  IElementType opSHIFT_RIGHT_ASGN = new PhpElementType(">>=");
  IElementType opCOALESCE_ASGN = new PhpElementType("??=");
  IElementType opPLUS = new PhpElementType("+");
  IElementType opMINUS = new PhpElementType("-");
  IElementType opMUL = new PhpElementType("*");
  IElementType opDIV = new PhpElementType("/");
  IElementType opREM = new PhpElementType("%");
  IElementType opEXP = new PhpElementType("**");
  IElementType opCONCAT = new PhpElementType(".");
  IElementType opINCREMENT = new PhpElementType("++");
  IElementType opDECREMENT = new PhpElementType("--");
  IElementType opEQUAL = new PhpElementType("==");
  IElementType opNOT_EQUAL = new PhpElementType("!=");
  IElementType opIDENTICAL = new PhpElementType("===");
  IElementType opNOT_IDENTICAL = new PhpElementType("!==");
  IElementType opLESS = new PhpElementType("<");
  IElementType opGREATER = new PhpElementType(">");
  IElementType opLESS_OR_EQUAL = new PhpElementType("<=");
  IElementType opGREATER_OR_EQUAL = new PhpElementType(">=");
  IElementType opSPACESHIP = new PhpElementType("<=>");
  IElementType opAND = new PhpElementType("&&");
  IElementType opOR = new PhpElementType("||");
  IElementType opNOT = new PhpElementType("!");
  /**
   * The word forms and, or and xor are operators, so tsKEYWORDS leaves them out and tsLOGICAL_OPS
   * includes them.
   */
  IElementType opLIT_AND = new PhpElementType("and");
  IElementType opLIT_OR = new PhpElementType("or");
  IElementType opLIT_XOR = new PhpElementType("xor");
  IElementType opBIT_AND = new PhpElementType("&");
  IElementType opBIT_OR = new PhpElementType("|");
  IElementType opBIT_XOR = new PhpElementType("^");
  IElementType opBIT_NOT = new PhpElementType("~");
  IElementType opSHIFT_LEFT = new PhpElementType("<<");
  IElementType opSHIFT_RIGHT = new PhpElementType(">>");
  IElementType opQUEST = new PhpElementType("?");
  IElementType opCOLON = new PhpElementType(":");
  IElementType opCOALESCE = new PhpElementType("??");
  IElementType opSILENCE = new PhpElementType("@");
  IElementType opHASH_ARRAY = new PhpElementType("=>");
  /**
   * The same token serves as argument spread and as variadic parameter. Unwrapping of spread
   * arguments looks for it as a unary operation.
   */
  IElementType opVARIADIC = new PhpElementType("...");
  IElementType opCOMMA = new PhpElementType(",");
  IElementType opSEMICOLON = new PhpElementType(";");
  IElementType opINTEGER_CAST = new PhpElementType("(int)");
  IElementType opFLOAT_CAST = new PhpElementType("(float)");
  IElementType opSTRING_CAST = new PhpElementType("(string)");
  IElementType opARRAY_CAST = new PhpElementType("(array)");
  IElementType opOBJECT_CAST = new PhpElementType("(object)");
  IElementType opBOOLEAN_CAST = new PhpElementType("(bool)");
  IElementType opUNSET_CAST = new PhpElementType("(unset)");
  IElementType ARROW = new PhpElementType("->");
  IElementType SCOPE_RESOLUTION = new PhpElementType("::");
  /**
   * The backslash that separates parts of a namespaced name.
   */
  IElementType NAMESPACE_RESOLUTION = new PhpElementType("\\");
  IElementType chLPAREN = new PhpElementType("(");
  IElementType chRPAREN = new PhpElementType(")");
  IElementType chLBRACKET = new PhpElementType("[");
  IElementType chRBRACKET = new PhpElementType("]");
  IElementType chLBRACE = new PhpElementType("{");
  IElementType chRBRACE = new PhpElementType("}");
  IElementType chLDOUBLE_QUOTE = new PhpElementType("opening \"");
  IElementType chRDOUBLE_QUOTE = new PhpElementType("closing \"");
  IElementType chLSINGLE_QUOTE = new PhpElementType("opening '");
  IElementType chRSINGLE_QUOTE = new PhpElementType("closing '");
  IElementType chLBACKTRICK = new PhpElementType("opening `");
  IElementType chRBACKTRICK = new PhpElementType("closing `");

  TokenSet tsPHP_OPENING_TAGS = TokenSet.create(PHP_OPENING_TAG, PHP_ECHO_OPENING_TAG);

  TokenSet COMMENTS = TokenSet.create(LINE_COMMENT, C_STYLE_COMMENT);

  TokenSet tsINTEGERS = TokenSet.create(DECIMAL_INTEGER, HEX_INTEGER, OCTAL_INTEGER, BINARY_INTEGER);
  /**
   * Integers of all four bases, plus floats.
   */
  TokenSet tsNUMBERS = TokenSet.orSet(tsINTEGERS, TokenSet.create(FLOAT_LITERAL));

  /**
   * Tokens holding string text; the quote characters themselves are in tsSTRING_EDGE.
   */
  TokenSet tsSTRINGS = TokenSet.create(STRING_LITERAL, STRING_LITERAL_SINGLE_QUOTE, HEREDOC_CONTENTS);
  TokenSet tsSTRING_EDGE = TokenSet.create(chLDOUBLE_QUOTE, chRDOUBLE_QUOTE, chLSINGLE_QUOTE, chRSINGLE_QUOTE, chLBACKTRICK, chRBACKTRICK);

  TokenSet tsBRACES = TokenSet.create(chLBRACE, chRBRACE);
  TokenSet tsBRACKETS = TokenSet.create(chLBRACKET, chRBRACKET);

  TokenSet tsVISIBILITY_MODIFIERS = TokenSet.create(kwPUBLIC, kwPROTECTED, kwPRIVATE);
  /**
   * Modifiers of methods and classes. Properties take var and static instead of abstract and
   * final, as in tsVARIABLE_MODIFIERS.
   */
  TokenSet tsMODIFIERS = TokenSet.orSet(tsVISIBILITY_MODIFIERS, TokenSet.create(kwABSTRACT, kwFINAL, kwSTATIC));
  TokenSet tsVARIABLE_MODIFIERS = TokenSet.orSet(tsVISIBILITY_MODIFIERS, TokenSet.create(kwVAR, kwSTATIC));

  TokenSet CAST_OPERATORS = TokenSet.create(opINTEGER_CAST, opFLOAT_CAST, opSTRING_CAST, opARRAY_CAST, opOBJECT_CAST,
                                            opBOOLEAN_CAST, opUNSET_CAST);
  /**
   * A second name for the same set object; both stay identical.
   */
  TokenSet tsCAST_OPS = CAST_OPERATORS;

  TokenSet tsMATH_ASGN_OPS = TokenSet.create(opPLUS_ASGN, opMINUS_ASGN, opMUL_ASGN, opDIV_ASGN, opREM_ASGN, opEXP_ASGN);
  TokenSet tsBIT_ASGN_OPS = TokenSet.create(opBIT_AND_ASGN, opBIT_OR_ASGN, opBIT_XOR_ASGN, opSHIFT_LEFT_ASGN, opSHIFT_RIGHT_ASGN);
  /**
   * Every assignment operator: plain, concatenating, coalescing, arithmetic and bitwise.
   */
  TokenSet tsASGN_OPS = TokenSet.orSet(TokenSet.create(opASGN, opCONCAT_ASGN, opCOALESCE_ASGN), tsMATH_ASGN_OPS, tsBIT_ASGN_OPS);

  /**
   * && and "and" mean the same but differ in precedence. The constant evaluator treats them alike,
   * as it does || and "or".
   */
  TokenSet tsAND_OPS = TokenSet.create(opAND, opLIT_AND);
  TokenSet tsOR_OPS = TokenSet.create(opOR, opLIT_OR);
  TokenSet tsLIT_OPS = TokenSet.create(opLIT_AND, opLIT_OR, opLIT_XOR);
  /**
   * xor has no symbol form. ^ is bitwise and is deliberately not in this set.
   */
  TokenSet tsLOGICAL_OPS = TokenSet.create(opAND, opOR, opLIT_AND, opLIT_OR, opLIT_XOR);

  TokenSet tsCOMPARE_EQUALITY_OPS = TokenSet.create(opEQUAL, opNOT_EQUAL, opIDENTICAL, opNOT_IDENTICAL);
  /**
   * Includes <=>, which yields an int. Code that needs a boolean result has to exclude it, as the
   * constant evaluator does.
   */
  TokenSet tsCOMPARE_OPS = TokenSet.orSet(tsCOMPARE_EQUALITY_OPS,
                                          TokenSet.create(opLESS, opGREATER, opLESS_OR_EQUAL, opGREATER_OR_EQUAL, opSPACESHIP));

  TokenSet tsSHIFT_OPS = TokenSet.create(opSHIFT_LEFT, opSHIFT_RIGHT);
  /**
   * Shifts count as bitwise binary operators. ~ is unary and appears only in tsBIT_OPS.
   */
  TokenSet tsBIT_BINARY_OPS = TokenSet.create(opBIT_AND, opBIT_OR, opBIT_XOR, opSHIFT_LEFT, opSHIFT_RIGHT);
  TokenSet tsBIT_OPS = TokenSet.orSet(tsBIT_BINARY_OPS, TokenSet.create(opBIT_NOT));
  TokenSet tsMATH_OPS = TokenSet.create(opPLUS, opMINUS, opMUL, opDIV, opREM, opEXP);

  /**
   * instanceof is a keyword token but a binary operator, so it is added here explicitly.
   */
  TokenSet tsBINARY_OPS = TokenSet.orSet(tsMATH_OPS, tsBIT_BINARY_OPS, tsCOMPARE_OPS, tsLOGICAL_OPS, tsASGN_OPS,
                                         TokenSet.create(opCONCAT, opCOALESCE, kwINSTANCEOF));

  /**
   * + and - are also in tsMATH_OPS. Membership alone does not tell a unary use from a binary one.
   */
  TokenSet tsUNARY_PREFIX_OPS = TokenSet.create(opINCREMENT, opDECREMENT, opMINUS, opPLUS, opNOT, opBIT_NOT, opSILENCE);
  /**
   * ++ and -- appear as both prefix and postfix operators.
   */
  TokenSet tsUNARY_POSTFIX_OPS = TokenSet.create(opINCREMENT, opDECREMENT);
  /**
   * Casts and the keywords new, clone and print also open unary expressions.
   */
  TokenSet tsUNARY_OPS = TokenSet.orSet(tsUNARY_PREFIX_OPS, tsCAST_OPS, TokenSet.create(kwNEW, kwCLONE, kwPRINT));

  /**
   * Every kw token is listed here. The operators and, or and xor are not included.
   */
  TokenSet tsKEYWORDS = TokenSet.create(
    kwABSTRACT, kwARRAY, kwAS, kwBREAK, kwCALLABLE, kwCASE,
    kwCATCH, kwCLASS, kwCLONE, kwCONST, kwCONTINUE, kwDECLARE,
    kwDEFAULT, kwDO, kwECHO, kwELSE, kwELSEIF, kwENDDECLARE,
    kwENDFOR, kwENDFOREACH, kwENDIF, kwENDSWITCH, kwENDWHILE, kwENUM,
    kwEXTENDS, kwFINAL, kwFINALLY, kwFN, kwFOR, kwFOREACH,
    kwFUNCTION, kwGLOBAL, kwGOTO, kwIF, kwIMPLEMENTS, kwINCLUDE,
    kwINCLUDE_ONCE, kwINSTANCEOF, kwINSTEADOF, kwINTERFACE, kwLIST, kwMATCH,
    kwNAMESPACE, kwNEW, kwPRINT, kwPRIVATE, kwPROTECTED, kwPUBLIC,
    kwREQUIRE, kwREQUIRE_ONCE, kwRETURN, kwSTATIC, kwSWITCH, kwTHROW,
    kwTRAIT, kwTRY, kwUNSET, kwUSE, kwVAR, kwWHILE,
    kwYIELD);

  /**
   * Tokens that can open a keyword statement, checked before the chain of statement parsers.
   */
  TokenSet tsSTATEMENT_FIRST_TOKENS = TokenSet.create(
    kwIF, kwWHILE, kwDO, kwFOR, kwSWITCH, kwBREAK, kwCONTINUE, kwRETURN, kwGLOBAL, kwSTATIC, kwECHO, kwUNSET,
    kwFOREACH, kwDECLARE, kwTRY, kwTHROW, kwGOTO);
}
