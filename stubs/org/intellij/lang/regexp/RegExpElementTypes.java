// Stand-in for the IDE platform regexp plug-in's RegExpElementTypes: the node types of a parsed regular expression.
package org.intellij.lang.regexp;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

public interface RegExpElementTypes {
  IFileElementType REGEXP_FILE = new IFileElementType("REGEXP_FILE", RegExpLanguage.INSTANCE);
  IElementType PATTERN = new IElementType("PATTERN", RegExpLanguage.INSTANCE);
  IElementType BRANCH = new IElementType("BRANCH", RegExpLanguage.INSTANCE);
  IElementType CHAR = new IElementType("CHAR", RegExpLanguage.INSTANCE);
  IElementType CLASS = new IElementType("CLASS", RegExpLanguage.INSTANCE);
  IElementType CHAR_RANGE = new IElementType("CHAR_RANGE", RegExpLanguage.INSTANCE);
  IElementType SIMPLE_CLASS = new IElementType("SIMPLE_CLASS", RegExpLanguage.INSTANCE);
  IElementType PROPERTY = new IElementType("PROPERTY", RegExpLanguage.INSTANCE);
  IElementType GROUP = new IElementType("GROUP", RegExpLanguage.INSTANCE);
  IElementType CLOSURE = new IElementType("CLOSURE", RegExpLanguage.INSTANCE);
  IElementType QUANTIFIER = new IElementType("QUANTIFIER", RegExpLanguage.INSTANCE);
  IElementType BOUNDARY = new IElementType("BOUNDARY", RegExpLanguage.INSTANCE);
  IElementType BACKREF = new IElementType("BACKREF", RegExpLanguage.INSTANCE);
  IElementType NAMED_GROUP_REF = new IElementType("NAMED_GROUP_REF", RegExpLanguage.INSTANCE);
  IElementType SET_OPTIONS = new IElementType("SET_OPTIONS", RegExpLanguage.INSTANCE);
  IElementType OPTIONS = new IElementType("OPTIONS", RegExpLanguage.INSTANCE);
}
