// Stand-in for the IDE platform regexp plug-in's RegExpCapability: the syntax a regexp dialect's lexer and parser accept.
package org.intellij.lang.regexp;

public enum RegExpCapability {
  DANGLING_METACHARACTERS,
  OMIT_NUMBERS_IN_QUANTIFIERS,
  POSIX_BRACKET_EXPRESSIONS,
  UNICODE_CATEGORY_SHORTHAND,
  EXTENDED_UNICODE_CHARACTER,
  ONE_HEX_CHAR_ESCAPE,
  ALLOW_HORIZONTAL_WHITESPACE_CLASS,
  PCRE_BACK_REFERENCES,
  CARET_NEGATED_PROPERTIES,
  OCTAL_NO_LEADING_ZERO,
  MIN_OCTAL_2_DIGITS,
  /** White space is skipped and "#" starts a comment to the end of the line (the "x" modifier). */
  COMMENT_MODE
}
