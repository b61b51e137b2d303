// Stand-in for the IDE platform regexp plug-in's RegExpTT: the token types of regular expressions.
package org.intellij.lang.regexp;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public interface RegExpTT {
  /** A plain character that matches itself. */
  IElementType CHARACTER = new IElementType("CHARACTER", RegExpLanguage.INSTANCE);
  /** An escaped character that matches itself, such as "\." or "\/". */
  IElementType ESC_CHARACTER = new IElementType("ESC_CHARACTER", RegExpLanguage.INSTANCE);
  /** A control character written as an escape: "\n", "\t", "\cM", ... */
  IElementType ESC_CTRL_CHARACTER = new IElementType("ESC_CTRL_CHARACTER", RegExpLanguage.INSTANCE);
  IElementType HEX_CHAR = new IElementType("HEX_CHAR", RegExpLanguage.INSTANCE);
  IElementType OCT_CHAR = new IElementType("OCT_CHAR", RegExpLanguage.INSTANCE);
  /** A class shorthand: "\d", "\w", "\s", "\h", "\v" and their negations. */
  IElementType CHAR_CLASS = new IElementType("CHAR_CLASS", RegExpLanguage.INSTANCE);
  /** A property such as "\pL" or "\p{Lu}". */
  IElementType PROPERTY = new IElementType("PROPERTY", RegExpLanguage.INSTANCE);
  /** "\b", "\B", "\A", "\z", "\Z", "\G". */
  IElementType BOUNDARY = new IElementType("BOUNDARY", RegExpLanguage.INSTANCE);
  IElementType BACKREF = new IElementType("BACKREF", RegExpLanguage.INSTANCE);
  /** A reference to a named group: "\k<name>", "\k'name'", "\k{name}", "\g{name}". */
  IElementType NAMED_GROUP_REF = new IElementType("NAMED_GROUP_REF", RegExpLanguage.INSTANCE);
  IElementType DOT = new IElementType("DOT", RegExpLanguage.INSTANCE);
  IElementType CARET = new IElementType("CARET", RegExpLanguage.INSTANCE);
  IElementType DOLLAR = new IElementType("DOLLAR", RegExpLanguage.INSTANCE);
  IElementType UNION = new IElementType("UNION", RegExpLanguage.INSTANCE);
  IElementType STAR = new IElementType("STAR", RegExpLanguage.INSTANCE);
  IElementType PLUS = new IElementType("PLUS", RegExpLanguage.INSTANCE);
  IElementType QUEST = new IElementType("QUEST", RegExpLanguage.INSTANCE);
  IElementType LBRACE = new IElementType("LBRACE", RegExpLanguage.INSTANCE);
  IElementType RBRACE = new IElementType("RBRACE", RegExpLanguage.INSTANCE);
  IElementType NUMBER = new IElementType("NUMBER", RegExpLanguage.INSTANCE);
  IElementType COMMA = new IElementType("COMMA", RegExpLanguage.INSTANCE);
  IElementType CLASS_BEGIN = new IElementType("CLASS_BEGIN", RegExpLanguage.INSTANCE);
  IElementType CLASS_END = new IElementType("CLASS_END", RegExpLanguage.INSTANCE);
  IElementType MINUS = new IElementType("MINUS", RegExpLanguage.INSTANCE);
  /** "(" of a capturing group. */
  IElementType GROUP_BEGIN = new IElementType("GROUP_BEGIN", RegExpLanguage.INSTANCE);
  IElementType GROUP_END = new IElementType("GROUP_END", RegExpLanguage.INSTANCE);
  /** The start of a group that does not capture: "(?:", "(?=", "(?!", "(?<=", "(?<!", "(?>". */
  IElementType NON_CAPT_GROUP = new IElementType("NON_CAPT_GROUP", RegExpLanguage.INSTANCE);
  /** The start of a named group: "(?<", "(?P<" or "(?'"; the name and ">" or "'" follow. */
  IElementType NAMED_GROUP = new IElementType("NAMED_GROUP", RegExpLanguage.INSTANCE);
  IElementType NAME = new IElementType("NAME", RegExpLanguage.INSTANCE);
  IElementType GT = new IElementType("GT", RegExpLanguage.INSTANCE);
  IElementType QUOTE = new IElementType("QUOTE", RegExpLanguage.INSTANCE);
  /** "(?" of an option group such as "(?i)" or "(?i-m:...)". */
  IElementType SET_OPTIONS = new IElementType("SET_OPTIONS", RegExpLanguage.INSTANCE);
  IElementType OPTIONS_ON = new IElementType("OPTIONS_ON", RegExpLanguage.INSTANCE);
  IElementType OPTIONS_OFF = new IElementType("OPTIONS_OFF", RegExpLanguage.INSTANCE);
  IElementType COLON = new IElementType("COLON", RegExpLanguage.INSTANCE);
  /** A comment: "(?#...)", or "#..." to the end of the line in comment mode. */
  IElementType COMMENT = new IElementType("COMMENT", RegExpLanguage.INSTANCE);
  IElementType BAD_CHARACTER = new IElementType("BAD_CHARACTER", RegExpLanguage.INSTANCE);

  /** The tokens that stand for one character. */
  TokenSet CHARACTERS = TokenSet.create(CHARACTER, ESC_CHARACTER, ESC_CTRL_CHARACTER, HEX_CHAR, OCT_CHAR);
  TokenSet QUANTIFIERS = TokenSet.create(STAR, PLUS, QUEST, LBRACE);
}
