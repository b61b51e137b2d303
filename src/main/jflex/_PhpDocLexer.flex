package com.jetbrains.php.lang.documentation.phpdoc.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.tree.IElementType;

/**
 * The PHPDoc lexer: lexes the text of one doc comment, from its opening "/**" to its closing "*&#47;".
 * Plain comment text is lexed in ST_COMMENT; a tag name switches to ST_TAG, where types, names
 * and punctuation get their own tokens; after the variable of a tag the rest of the line is
 * description (ST_DESCRIPTION). A line break leads to ST_LINE_START, where a leading asterisk
 * may follow.
 */
%%

%class _PhpDocLexer
%implements FlexLexer
%public
%unicode
%function advance
%type IElementType
%eofval{
  return null;
%eofval}

%{
  /** Open parentheses in the current tag: a variable inside them is a parameter, not the tag's subject. */
  private int myParenDepth;
  /** The state an inline tag such as "{@link Foo}" returns to at its "}", or -1 outside one. */
  private int myInlineTagReturnState = -1;
  /** The end of the tag name of a tag whose type or reference ends at a space, as in "@return int the count"; -1 for others. */
  private int myTypeTagEnd = -1;
  /** After the tag's variable when spaces follow it: they start the description. */
  private boolean myDescriptionNext;

  public _PhpDocLexer() {
    this((java.io.Reader)null);
  }

  /** Called by reset. */
  private void resetStates(int initialState) {
    myParenDepth = 0;
    myInlineTagReturnState = -1;
    myTypeTagEnd = -1;
    myDescriptionNext = false;
  }

  /** A line break ends the line's tag. */
  private IElementType lineBreak() {
    myParenDepth = 0;
    myDescriptionNext = false;
    yybegin(ST_LINE_START);
    return PhpDocTokenTypes.DOC_WHITESPACE;
  }
%}

%state ST_COMMENT
%state ST_LINE_START
%state ST_TAG
%state ST_DESCRIPTION

LABEL = [a-zA-Z_\u0080-\uffff][a-zA-Z0-9_\u0080-\uffff]*
TAG_NAME = "@"[a-zA-Z_\\-][a-zA-Z0-9_\\:\-]*
SPACES = [ \t]+
LINE_BREAK = ([ \t]* ("\r\n" | "\n" | "\r"))+ [ \t]*
URL = ("http" | "https" | "ftp" | "file" | "mailto") ":" [^ \t\r\n*{}<>\"']+
STRING = ("\"" [^\"\r\n]* "\"") | ("'" [^'\r\n]* "'")

%%

<YYINITIAL> {
  "/**" {
    yybegin(ST_COMMENT);
    return PhpDocTokenTypes.DOC_COMMENT_START;
  }
  [^] { return PhpDocTokenTypes.DOC_TEXT; }
}

<ST_COMMENT, ST_LINE_START, ST_TAG, ST_DESCRIPTION> {
  "*/" {
    yybegin(YYINITIAL);
    return PhpDocTokenTypes.DOC_COMMENT_END;
  }
  {LINE_BREAK} { return lineBreak(); }
}

<ST_LINE_START> {
  "*" {
    yybegin(ST_COMMENT);
    return PhpDocTokenTypes.DOC_LEADING_ASTERISK;
  }
  [^] {
    yypushback(yylength());
    yybegin(ST_COMMENT);
  }
}

<ST_COMMENT, ST_DESCRIPTION> {
  {SPACES} { return PhpDocTokenTypes.DOC_WHITESPACE; }
  {TAG_NAME} {
    yybegin(ST_TAG);
    myTypeTagEnd = yytext().toString().matches("@([a-z]+-)?(return|throws|see)") ? zzMarkedPos : -1;
    return PhpDocTokenTypes.DOC_TAG_NAME;
  }
  {URL} { return PhpDocTokenTypes.DOC_URL; }
  "{" / "@" {
    myInlineTagReturnState = yystate();
    return PhpDocTokenTypes.DOC_LBRACE;
  }
  "{" { return PhpDocTokenTypes.DOC_LBRACE; }
  "}" { return PhpDocTokenTypes.DOC_RBRACE; }
  [^ \t\r\n*{}@]+ | [^] { return PhpDocTokenTypes.DOC_TEXT; }
}

<ST_TAG> {
  {SPACES} {
    // after the tag's variable, or that tag's type (or reference), the rest of the line is its description
    if (myDescriptionNext || myTypeTagEnd >= 0 && zzStartRead > myTypeTagEnd && myParenDepth == 0 && myInlineTagReturnState < 0 && zzMarkedPos < zzEndRead &&
        "$|&.=<([{:,".indexOf(zzBuffer.charAt(zzMarkedPos)) < 0 && "|&?\\(<[{:,".indexOf(zzBuffer.charAt(zzStartRead - 1)) < 0) {
      yybegin(ST_DESCRIPTION);
      myDescriptionNext = false;
    }
    return PhpDocTokenTypes.DOC_WHITESPACE;
  }
  {TAG_NAME} { return PhpDocTokenTypes.DOC_TAG_NAME; }
  {URL} { return PhpDocTokenTypes.DOC_URL; }
  "$" {LABEL} {
    // the spaces after the variable start the description, so the variable stays the tag's (where they follow)
    if (myParenDepth == 0 && zzMarkedPos < zzEndRead && " \t".indexOf(zzBuffer.charAt(zzMarkedPos)) >= 0) myDescriptionNext = true;
    else if (myParenDepth == 0) yybegin(ST_DESCRIPTION);
    return PhpDocTokenTypes.DOC_VARIABLE;
  }
  "$" {LABEL} / "..." {
    return PhpDocTokenTypes.DOC_VARIABLE;
  }
  "..." {
    // after a variable, "..." marks it variadic; before one it is plain text
    if (zzStartRead > 0 && java.lang.Character.isJavaIdentifierPart(zzBuffer.charAt(zzStartRead - 1))) {
      if (myParenDepth == 0) yybegin(ST_DESCRIPTION);
      return PhpDocTokenTypes.DOC_UNLIMITED;
    }
    return PhpDocTokenTypes.DOC_TEXT;
  }
  {LABEL} { return PhpDocTokenTypes.DOC_IDENTIFIER; }
  "\\" { return PhpDocTokenTypes.DOC_NAMESPACE; }
  "::" { return PhpDocTokenTypes.DOC_STATIC; }
  {STRING} { return PhpDocTokenTypes.DOC_STRING; }
  "|" { return PhpDocTokenTypes.DOC_PIPE; }
  "&" { return PhpDocTokenTypes.DOC_AMPERSAND; }
  "?" { return PhpDocTokenTypes.DOC_QUESTION_MARK; }
  "," { return PhpDocTokenTypes.DOC_COMMA; }
  "." { return PhpDocTokenTypes.DOC_DOT; }
  "#" { return PhpDocTokenTypes.DOC_HASH; }
  "(" {
    myParenDepth++;
    return PhpDocTokenTypes.DOC_LPAREN;
  }
  ")" {
    if (myParenDepth > 0) myParenDepth--;
    return PhpDocTokenTypes.DOC_RPAREN;
  }
  "[" { return PhpDocTokenTypes.DOC_LBRACKET; }
  "]" { return PhpDocTokenTypes.DOC_RBRACKET; }
  "<" { return PhpDocTokenTypes.DOC_LAB; }
  ">" { return PhpDocTokenTypes.DOC_RAB; }
  "{" { return PhpDocTokenTypes.DOC_LBRACE; }
  "}" {
    if (myInlineTagReturnState >= 0) {
      yybegin(myInlineTagReturnState);
      myInlineTagReturnState = -1;
    }
    return PhpDocTokenTypes.DOC_RBRACE;
  }
  [^] { return PhpDocTokenTypes.DOC_TEXT; }
}
