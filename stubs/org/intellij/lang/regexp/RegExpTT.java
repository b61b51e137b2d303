// Stand-in for the IDE platform regexp plug-in's RegExpTT: the token types of regular expressions.
package org.intellij.lang.regexp;

import com.intellij.psi.tree.IElementType;

public interface RegExpTT {
  /** A plain character that matches itself. */
  IElementType CHARACTER = new IElementType("CHARACTER", RegExpLanguage.INSTANCE);
}
