// Stand-in for the IDE platform regexp plug-in's RegExpChar: a node of a parsed regular expression.
package org.intellij.lang.regexp.psi;

public interface RegExpChar extends RegExpAtom, RegExpClassElement {
  /** The code point the character stands for (escapes resolved), or -1 when it is not known. */
  int getValue();
}
