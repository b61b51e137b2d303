package com.jetbrains.php.lang.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocStubElementTypes;
import com.jetbrains.php.lang.lexer.managers.DqStringManager;
import com.jetbrains.php.lang.lexer.managers.HeredocManager;
import com.jetbrains.php.lang.lexer.managers.NowDocManager;
import com.jetbrains.php.lang.lexer.managers.StatesManager;

/**
 * The PHP lexer: inline HTML, the PHP tags, and the code between them with its strings, heredocs
 * and comments. A doc comment is one DOC_COMMENT token, whose text the PHPDoc lexer lexes.
 * Lexical states are entered through the states manager, which keeps a stack of them so that
 * braces, string interpolation and heredocs return to the state they came from.
 */
%%

%class _PhpLexer
%implements FlexLexer
%public
%unicode
%caseless
%function advance
%type IElementType
%eofval{
  return null;
%eofval}

%{
  public final StatesManager sManager = new StatesManager(this);
  private final HeredocManager myHdManager = new HeredocManager(this);
  private final NowDocManager myNdManager = new NowDocManager(this);
  private final DqStringManager myDqManager = new DqStringManager(this);

  /** Highlighting mode: the newline after a closing tag is left to the HTML that follows. */
  private boolean myHighlightingMode;
  /** Whether "<?" opens PHP code. */
  private boolean myShortTags;
  /** Whether "<?=" opens PHP code. */
  private boolean myEchoTags;
  /** Set after "::", so that "class" right after it stays a keyword. */
  private boolean myAfterScopeResolution;

  public _PhpLexer(boolean hMode, boolean shortT, boolean echoT) {
    this(hMode, YYINITIAL, shortT, echoT);
  }

  public _PhpLexer(boolean hMode, int startState, boolean shortT, boolean echoT) {
    this((java.io.Reader)null);
    myHighlightingMode = hMode;
    myShortTags = shortT;
    myEchoTags = echoT;
    yybegin(startState);
    resetStates(startState);
  }

  public HeredocManager getHdManager() {
    return myHdManager;
  }

  public NowDocManager getNdManager() {
    return myNdManager;
  }

  /**
   * Called by reset: a state other than HTML or code is entered on top of code, so that leaving
   * it returns to code.
   */
  private void resetStates(int initialState) {
    sManager.reset();
    myHdManager.reset();
    myNdManager.reset();
    myDqManager.reset();
    myAfterScopeResolution = false;
    if (initialState != YYINITIAL && initialState != ST_IN_SCRIPTING) {
      sManager.toState(ST_IN_SCRIPTING);
    }
    sManager.toState(initialState);
  }

  /** Offset of the next opening tag at or after {@code from}, or the end of the text. */
  private int findOpeningTag(int from) {
    for (int i = from; i + 1 < zzEndRead; i++) {
      if (zzBuffer.charAt(i) == '<' && zzBuffer.charAt(i + 1) == '?') {
        if (myShortTags) return i;
        if (i + 2 < zzEndRead && zzBuffer.charAt(i + 2) == '=' && myEchoTags) return i;
        if (i + 5 <= zzEndRead && zzBuffer.subSequence(i + 2, i + 5).toString().equalsIgnoreCase("php")) return i;
      }
    }
    return zzEndRead;
  }

  /** Extends the current token to the end of a line comment: before its newline or before "?>". */
  private IElementType lineComment() {
    int i = zzMarkedPos;
    while (i < zzEndRead) {
      char c = zzBuffer.charAt(i);
      if (c == '\n') break;
      if (c == '?' && i + 1 < zzEndRead && zzBuffer.charAt(i + 1) == '>') break;
      i++;
    }
    zzMarkedPos = i;
    return PhpTokenTypes.LINE_COMMENT;
  }

  /** Extends the current token to the end of a block comment: after its "*&#47;" or to the end of the text. */
  private IElementType blockComment(IElementType type) {
    int i = zzMarkedPos;
    while (i + 1 < zzEndRead && !(zzBuffer.charAt(i) == '*' && zzBuffer.charAt(i + 1) == '/')) i++;
    zzMarkedPos = i + 1 < zzEndRead ? i + 2 : zzEndRead;
    return type;
  }

  /**
   * After "->", "?->", "::" or "\", and after "function", a name follows: keywords there are names.
   */
  private IElementType nameSeparator(IElementType type) {
    myAfterScopeResolution = type == PhpTokenTypes.SCOPE_RESOLUTION;
    sManager.toState(ST_LOOKING_FOR_NAME);
    return type;
  }

  /**
   * The heredoc and nowdoc managers extend a body token counting from one consumed char; a
   * character outside the BMP was matched as two.
   */
  private void oneCharConsumed() {
    if (yylength() > 1) yypushback(yylength() - 1);
  }

  /** Enters a state nested in a string body; a heredoc body first takes the place of its line start state. */
  private void enterFromStringBody(int state) {
    if (yystate() == ST_HEREDOC) {
      sManager.toPreviousState();
      sManager.toState(ST_HEREDOC);
    }
    sManager.toState(state);
  }

  /** Inline HTML up to the next opening tag. */
  private IElementType html() {
    zzMarkedPos = findOpeningTag(zzMarkedPos);
    return PhpTokenTypes.HTML;
  }

  /** Switches from HTML to code. */
  private IElementType openingTag(IElementType type) {
    sManager.reset();
    sManager.toState(ST_IN_SCRIPTING);
    return type;
  }
%}

%state ST_IN_SCRIPTING
%state ST_SINGLE_QUOTES
%state ST_DOUBLE_QUOTES
%state ST_BACKQUOTE
%state ST_VAR_OFFSET
%state ST_HEREDOC
%state ST_NOWDOC
%state ST_HEREDOC_START
%state ST_NOWDOC_START
%state ST_DOLLAR_LBRACE
%state ST_LOOKING_FOR_NAME
%state ST_STRING_PROPERTY

LABEL_START = [a-zA-Z_\u0080-\uffff]
LABEL = {LABEL_START}[a-zA-Z0-9_\u0080-\uffff]*
WHITESPACE = [ \n\r\t]+
TABS_AND_SPACES = [ \t]*
NEWLINE = "\r\n" | "\n" | "\r"

LNUM = [0-9]+(_[0-9]+)*
DNUM = ({LNUM}?"."{LNUM}) | ({LNUM}"."{LNUM}?)
EXPONENT_DNUM = ({LNUM} | {DNUM})[eE][+-]?{LNUM}
HNUM = "0x"[0-9a-fA-F]+(_[0-9a-fA-F]+)*
BNUM = "0b"[01]+(_[01]+)*
ONUM = ("0o"[0-7]+(_[0-7]+)*) | ("0"[0-7]+(_[0-7]+)*)

CAST_SPACE = [ \t]*
/* one UTF-16 char: the heredoc managers push back one char after a label */
BMP_CHAR = [\u0000-\uffff]

%%

<YYINITIAL> {
  "<?php" { return openingTag(PhpTokenTypes.PHP_OPENING_TAG); }
  "<?=" {
    if (myEchoTags) return openingTag(PhpTokenTypes.PHP_ECHO_OPENING_TAG);
    if (myShortTags) {
      yypushback(1);
      return openingTag(PhpTokenTypes.PHP_OPENING_TAG);
    }
    return html();
  }
  "<?" {
    if (myShortTags) return openingTag(PhpTokenTypes.PHP_OPENING_TAG);
    return html();
  }
  [^] { return html(); }
}

<ST_IN_SCRIPTING> {
  "?>" {
    // the newline right after a closing tag is not output by PHP, so it belongs to the tag
    if (!myHighlightingMode && zzMarkedPos < zzEndRead) {
      if (zzBuffer.charAt(zzMarkedPos) == '\n') zzMarkedPos++;
      else if (zzBuffer.charAt(zzMarkedPos) == '\r') {
        zzMarkedPos++;
        if (zzMarkedPos < zzEndRead && zzBuffer.charAt(zzMarkedPos) == '\n') zzMarkedPos++;
      }
    }
    sManager.reset();
    sManager.toState(YYINITIAL);
    return PhpTokenTypes.PHP_CLOSING_TAG;
  }
  {WHITESPACE} { return PhpTokenTypes.WHITE_SPACE; }
  "#[" { return PhpTokenTypes.ATTRIBUTE_START; }
  "#" | "//" { return lineComment(); }
  "/**/" { return PhpTokenTypes.C_STYLE_COMMENT; }
  "/**" { return blockComment(PhpDocStubElementTypes.DOC_COMMENT); }
  "/*" { return blockComment(PhpTokenTypes.C_STYLE_COMMENT); }

  "$" {LABEL} { return PhpTokenTypes.VARIABLE; }
  "$" { return PhpTokenTypes.DOLLAR; }

  "(" {CAST_SPACE} ("int" | "integer") {CAST_SPACE} ")" { return PhpTokenTypes.opINTEGER_CAST; }
  "(" {CAST_SPACE} ("float" | "double" | "real") {CAST_SPACE} ")" { return PhpTokenTypes.opFLOAT_CAST; }
  "(" {CAST_SPACE} ("string" | "binary") {CAST_SPACE} ")" { return PhpTokenTypes.opSTRING_CAST; }
  "(" {CAST_SPACE} ("array") {CAST_SPACE} ")" { return PhpTokenTypes.opARRAY_CAST; }
  "(" {CAST_SPACE} ("object") {CAST_SPACE} ")" { return PhpTokenTypes.opOBJECT_CAST; }
  "(" {CAST_SPACE} ("bool" | "boolean") {CAST_SPACE} ")" { return PhpTokenTypes.opBOOLEAN_CAST; }
  "(" {CAST_SPACE} ("unset") {CAST_SPACE} ")" { return PhpTokenTypes.opUNSET_CAST; }

  "enum" {WHITESPACE} {LABEL} {
    // "enum" declares an enum only when a name follows it
    yypushback(yylength() - 4);
    return PhpTokenTypes.kwENUM;
  }
  "and" { return PhpTokenTypes.opLIT_AND; }
  "or" { return PhpTokenTypes.opLIT_OR; }
  "xor" { return PhpTokenTypes.opLIT_XOR; }
  "abstract" { return PhpTokenTypes.kwABSTRACT; }
  "array" { return PhpTokenTypes.kwARRAY; }
  "as" { return PhpTokenTypes.kwAS; }
  "break" { return PhpTokenTypes.kwBREAK; }
  "callable" { return PhpTokenTypes.kwCALLABLE; }
  "case" { return PhpTokenTypes.kwCASE; }
  "catch" { return PhpTokenTypes.kwCATCH; }
  "class" { return PhpTokenTypes.kwCLASS; }
  "clone" { return PhpTokenTypes.kwCLONE; }
  "const" { return PhpTokenTypes.kwCONST; }
  "continue" { return PhpTokenTypes.kwCONTINUE; }
  "declare" { return PhpTokenTypes.kwDECLARE; }
  "default" { return PhpTokenTypes.kwDEFAULT; }
  "do" { return PhpTokenTypes.kwDO; }
  "echo" { return PhpTokenTypes.kwECHO; }
  "else" { return PhpTokenTypes.kwELSE; }
  "elseif" { return PhpTokenTypes.kwELSEIF; }
  "enddeclare" { return PhpTokenTypes.kwENDDECLARE; }
  "endfor" { return PhpTokenTypes.kwENDFOR; }
  "endforeach" { return PhpTokenTypes.kwENDFOREACH; }
  "endif" { return PhpTokenTypes.kwENDIF; }
  "endswitch" { return PhpTokenTypes.kwENDSWITCH; }
  "endwhile" { return PhpTokenTypes.kwENDWHILE; }
  "extends" { return PhpTokenTypes.kwEXTENDS; }
  "final" { return PhpTokenTypes.kwFINAL; }
  "finally" { return PhpTokenTypes.kwFINALLY; }
  "fn" { return PhpTokenTypes.kwFN; }
  "for" { return PhpTokenTypes.kwFOR; }
  "foreach" { return PhpTokenTypes.kwFOREACH; }
  "function" { return nameSeparator(PhpTokenTypes.kwFUNCTION); }
  "global" { return PhpTokenTypes.kwGLOBAL; }
  "goto" { return PhpTokenTypes.kwGOTO; }
  "if" { return PhpTokenTypes.kwIF; }
  "implements" { return PhpTokenTypes.kwIMPLEMENTS; }
  "include" { return PhpTokenTypes.kwINCLUDE; }
  "include_once" { return PhpTokenTypes.kwINCLUDE_ONCE; }
  "instanceof" { return PhpTokenTypes.kwINSTANCEOF; }
  "insteadof" { return PhpTokenTypes.kwINSTEADOF; }
  "interface" { return PhpTokenTypes.kwINTERFACE; }
  "list" { return PhpTokenTypes.kwLIST; }
  "match" { return PhpTokenTypes.kwMATCH; }
  "namespace" { return PhpTokenTypes.kwNAMESPACE; }
  "new" { return PhpTokenTypes.kwNEW; }
  "print" { return PhpTokenTypes.kwPRINT; }
  "private" { return PhpTokenTypes.kwPRIVATE; }
  "protected" { return PhpTokenTypes.kwPROTECTED; }
  "public" { return PhpTokenTypes.kwPUBLIC; }
  "require" { return PhpTokenTypes.kwREQUIRE; }
  "require_once" { return PhpTokenTypes.kwREQUIRE_ONCE; }
  "return" { return PhpTokenTypes.kwRETURN; }
  "static" { return PhpTokenTypes.kwSTATIC; }
  "switch" { return PhpTokenTypes.kwSWITCH; }
  "throw" { return PhpTokenTypes.kwTHROW; }
  "trait" { return PhpTokenTypes.kwTRAIT; }
  "try" { return PhpTokenTypes.kwTRY; }
  "unset" { return PhpTokenTypes.kwUNSET; }
  "use" { return PhpTokenTypes.kwUSE; }
  "var" { return PhpTokenTypes.kwVAR; }
  "while" { return PhpTokenTypes.kwWHILE; }
  "yield" { return PhpTokenTypes.kwYIELD; }
  {LABEL} { return PhpTokenTypes.IDENTIFIER; }

  {EXPONENT_DNUM} | {DNUM} { return PhpTokenTypes.FLOAT_LITERAL; }
  {HNUM} { return PhpTokenTypes.HEX_INTEGER; }
  {BNUM} { return PhpTokenTypes.BINARY_INTEGER; }
  {ONUM} { return PhpTokenTypes.OCTAL_INTEGER; }
  {LNUM} { return PhpTokenTypes.DECIMAL_INTEGER; }

  "->" { return nameSeparator(PhpTokenTypes.ARROW); }
  "?->" { yypushback(2); return PhpTokenTypes.opQUEST; }
  "::" { return nameSeparator(PhpTokenTypes.SCOPE_RESOLUTION); }
  "\\" { return nameSeparator(PhpTokenTypes.NAMESPACE_RESOLUTION); }
  "<<=" { return PhpTokenTypes.opSHIFT_LEFT_ASGN; }
  ">>=" { return PhpTokenTypes.opSHIFT_RIGHT_ASGN; }
  "**=" { return PhpTokenTypes.opEXP_ASGN; }
  "??=" { return PhpTokenTypes.opCOALESCE_ASGN; }
  "===" { return PhpTokenTypes.opIDENTICAL; }
  "!==" { return PhpTokenTypes.opNOT_IDENTICAL; }
  "<=>" { return PhpTokenTypes.opSPACESHIP; }
  "..." { return PhpTokenTypes.opVARIADIC; }
  "+=" { return PhpTokenTypes.opPLUS_ASGN; }
  "-=" { return PhpTokenTypes.opMINUS_ASGN; }
  "*=" { return PhpTokenTypes.opMUL_ASGN; }
  "/=" { return PhpTokenTypes.opDIV_ASGN; }
  "%=" { return PhpTokenTypes.opREM_ASGN; }
  ".=" { return PhpTokenTypes.opCONCAT_ASGN; }
  "&=" { return PhpTokenTypes.opBIT_AND_ASGN; }
  "|=" { return PhpTokenTypes.opBIT_OR_ASGN; }
  "^=" { return PhpTokenTypes.opBIT_XOR_ASGN; }
  "==" { return PhpTokenTypes.opEQUAL; }
  "!=" { return PhpTokenTypes.opNOT_EQUAL; }
  "<>" { return PhpTokenTypes.opNOT_EQUAL; }
  "<=" { return PhpTokenTypes.opLESS_OR_EQUAL; }
  ">=" { return PhpTokenTypes.opGREATER_OR_EQUAL; }
  "&&" { return PhpTokenTypes.opAND; }
  "||" { return PhpTokenTypes.opOR; }
  "??" { return PhpTokenTypes.opCOALESCE; }
  "**" { return PhpTokenTypes.opEXP; }
  "++" { return PhpTokenTypes.opINCREMENT; }
  "--" { return PhpTokenTypes.opDECREMENT; }
  "<<" { return PhpTokenTypes.opSHIFT_LEFT; }
  ">>" { return PhpTokenTypes.opSHIFT_RIGHT; }
  "=>" { return PhpTokenTypes.opHASH_ARRAY; }
  "=" { return PhpTokenTypes.opASGN; }
  "+" { return PhpTokenTypes.opPLUS; }
  "-" { return PhpTokenTypes.opMINUS; }
  "*" { return PhpTokenTypes.opMUL; }
  "/" { return PhpTokenTypes.opDIV; }
  "%" { return PhpTokenTypes.opREM; }
  "." { return PhpTokenTypes.opCONCAT; }
  "<" { return PhpTokenTypes.opLESS; }
  ">" { return PhpTokenTypes.opGREATER; }
  "!" { return PhpTokenTypes.opNOT; }
  "&" { return PhpTokenTypes.opBIT_AND; }
  "|" { return PhpTokenTypes.opBIT_OR; }
  "^" { return PhpTokenTypes.opBIT_XOR; }
  "~" { return PhpTokenTypes.opBIT_NOT; }
  "?" { return PhpTokenTypes.opQUEST; }
  ":" { return PhpTokenTypes.opCOLON; }
  "@" { return PhpTokenTypes.opSILENCE; }
  "," { return PhpTokenTypes.opCOMMA; }
  ";" { return PhpTokenTypes.opSEMICOLON; }
  "(" { return PhpTokenTypes.chLPAREN; }
  ")" { return PhpTokenTypes.chRPAREN; }
  "[" { return PhpTokenTypes.chLBRACKET; }
  "]" { return PhpTokenTypes.chRBRACKET; }
  "{" {
    sManager.toState(ST_IN_SCRIPTING);
    return PhpTokenTypes.chLBRACE;
  }
  "}" {
    // closes a block or an interpolation; at the outermost level there is nothing to leave
    if (sManager.getStackSize() > 1) sManager.toPreviousState();
    return PhpTokenTypes.chRBRACE;
  }

  "'" {
    sManager.toState(ST_SINGLE_QUOTES);
    return PhpTokenTypes.chLSINGLE_QUOTE;
  }
  "\"" {
    sManager.toState(ST_DOUBLE_QUOTES);
    return PhpTokenTypes.chLDOUBLE_QUOTE;
  }
  "`" {
    sManager.toState(ST_BACKQUOTE);
    return PhpTokenTypes.chLBACKTRICK;
  }

  "b"? "<<<" {TABS_AND_SPACES} ({LABEL} | "\"" {LABEL} "\"") {NEWLINE}? {
    myHdManager.start();
    return PhpTokenTypes.HEREDOC_START;
  }
  "b"? "<<<" {TABS_AND_SPACES} "'" {LABEL} "'" {NEWLINE}? {
    myNdManager.start();
    return PhpTokenTypes.HEREDOC_START;
  }

  [^] { return TokenType.BAD_CHARACTER; }
}

<ST_LOOKING_FOR_NAME> {
  {WHITESPACE} { return PhpTokenTypes.WHITE_SPACE; }
  {LABEL} {
    sManager.toPreviousState();
    if (myAfterScopeResolution && yytext().toString().equalsIgnoreCase("class")) return PhpTokenTypes.kwCLASS;
    return PhpTokenTypes.IDENTIFIER;
  }
  [^] {
    yypushback(yylength());
    sManager.toPreviousState();
  }
}

<ST_SINGLE_QUOTES> {
  "'" {
    sManager.toPreviousState();
    return PhpTokenTypes.chRSINGLE_QUOTE;
  }
  ([^'\\] | "\\" [^])+ "\\"? | "\\" { return PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE; }
}

<ST_DOUBLE_QUOTES> {
  "$" {LABEL} { return PhpTokenTypes.VARIABLE; }
  "$" {LABEL} "->" {LABEL_START} { yypushback(3); enterFromStringBody(ST_STRING_PROPERTY); return PhpTokenTypes.VARIABLE; }
  "$" {LABEL} "?->" {LABEL_START} { yypushback(4); enterFromStringBody(ST_STRING_PROPERTY); return PhpTokenTypes.VARIABLE; }
  "$" {LABEL} "[" { yypushback(1); enterFromStringBody(ST_VAR_OFFSET); return PhpTokenTypes.VARIABLE; }
  "{$" { yypushback(1); enterFromStringBody(ST_IN_SCRIPTING); return PhpTokenTypes.chLBRACE; }
  "${" { enterFromStringBody(ST_DOLLAR_LBRACE); return PhpTokenTypes.DOLLAR_LBRACE; }
  [^] { return myDqManager.tryStringBody(this, '"', PhpTokenTypes.STRING_LITERAL, PhpTokenTypes.chRDOUBLE_QUOTE); }
}

<ST_BACKQUOTE> {
  "$" {LABEL} { return PhpTokenTypes.VARIABLE; }
  "$" {LABEL} "->" {LABEL_START} { yypushback(3); enterFromStringBody(ST_STRING_PROPERTY); return PhpTokenTypes.VARIABLE; }
  "$" {LABEL} "?->" {LABEL_START} { yypushback(4); enterFromStringBody(ST_STRING_PROPERTY); return PhpTokenTypes.VARIABLE; }
  "$" {LABEL} "[" { yypushback(1); enterFromStringBody(ST_VAR_OFFSET); return PhpTokenTypes.VARIABLE; }
  "{$" { yypushback(1); enterFromStringBody(ST_IN_SCRIPTING); return PhpTokenTypes.chLBRACE; }
  "${" { enterFromStringBody(ST_DOLLAR_LBRACE); return PhpTokenTypes.DOLLAR_LBRACE; }
  [^] { return myDqManager.tryStringBody(this, '`', PhpTokenTypes.STRING_LITERAL, PhpTokenTypes.chRBACKTRICK); }
}

<ST_HEREDOC> {
  "$" {LABEL} { return PhpTokenTypes.VARIABLE; }
  "$" {LABEL} "->" {LABEL_START} { yypushback(3); enterFromStringBody(ST_STRING_PROPERTY); return PhpTokenTypes.VARIABLE; }
  "$" {LABEL} "?->" {LABEL_START} { yypushback(4); enterFromStringBody(ST_STRING_PROPERTY); return PhpTokenTypes.VARIABLE; }
  "$" {LABEL} "[" { yypushback(1); enterFromStringBody(ST_VAR_OFFSET); return PhpTokenTypes.VARIABLE; }
  "{$" { yypushback(1); enterFromStringBody(ST_IN_SCRIPTING); return PhpTokenTypes.chLBRACE; }
  "${" { enterFromStringBody(ST_DOLLAR_LBRACE); return PhpTokenTypes.DOLLAR_LBRACE; }
  [^] {
    oneCharConsumed();
    return HeredocManager.tryHeredocBody(this);
  }
}

<ST_HEREDOC_START> {
  {LABEL} ";"? {BMP_CHAR} { return HeredocManager.tryHeredocStart(this); }
  [ \t]+ {LABEL} {
    // an indented closing label right after the opening line ends an empty heredoc
    if (yytext().toString().trim().equals(myHdManager.getHeredocID())) {
      sManager.toPreviousState();
      return PhpTokenTypes.HEREDOC_END;
    }
    yypushback(yylength());
    yybegin(ST_HEREDOC);
  }
  [^] {
    yypushback(yylength());
    yybegin(ST_HEREDOC);
  }
}

<ST_NOWDOC> {
  [^] {
    oneCharConsumed();
    return NowDocManager.tryHeredocBody(this);
  }
}

<ST_NOWDOC_START> {
  {LABEL} ";"? {BMP_CHAR} { return NowDocManager.tryHeredocStart(this); }
  [^] {
    yypushback(yylength());
    yybegin(ST_NOWDOC);
  }
}

<ST_VAR_OFFSET> {
  "[" { return PhpTokenTypes.chLBRACKET; }
  "]" {
    sManager.toPreviousState();
    return PhpTokenTypes.chRBRACKET;
  }
  "-" { return PhpTokenTypes.opMINUS; }
  {HNUM} { return PhpTokenTypes.HEX_INTEGER; }
  {BNUM} { return PhpTokenTypes.BINARY_INTEGER; }
  {ONUM} { return PhpTokenTypes.OCTAL_INTEGER; }
  {LNUM} { return PhpTokenTypes.DECIMAL_INTEGER; }
  "$" {LABEL} { return PhpTokenTypes.VARIABLE; }
  {LABEL} { return PhpTokenTypes.IDENTIFIER; }
  [^] {
    yypushback(yylength());
    sManager.toPreviousState();
  }
}

<ST_DOLLAR_LBRACE> {
  {LABEL} / [\[}] {
    sManager.toPreviousState();
    sManager.toState(ST_IN_SCRIPTING);
    return PhpTokenTypes.VARIABLE_NAME;
  }
  [^] {
    yypushback(yylength());
    sManager.toPreviousState();
    sManager.toState(ST_IN_SCRIPTING);
  }
}

<ST_STRING_PROPERTY> {
  "->" { return PhpTokenTypes.ARROW; }
  "?->" { yypushback(2); return PhpTokenTypes.opQUEST; }
  {LABEL} {
    sManager.toPreviousState();
    return PhpTokenTypes.IDENTIFIER;
  }
  [^] {
    yypushback(yylength());
    sManager.toPreviousState();
  }
}
