// Stand-in for the IDE platform regexp plug-in's RegExpBoundary: a node of a parsed regular expression.
package org.intellij.lang.regexp.psi;

public interface RegExpBoundary extends RegExpAtom {
  /** Which position the boundary matches ("^" is LINE_START, "$" is LINE_END). */
  @org.jetbrains.annotations.NotNull Type getType();

  /** LINE_START "^", LINE_END "$", WORD "\b", NON_WORD "\B", BEGIN "\A", END "\z", END_NO_LINE_TERMINATOR "\Z", PREVIOUS_MATCH "\G". */
  enum Type { LINE_START, LINE_END, WORD, NON_WORD, BEGIN, END, END_NO_LINE_TERMINATOR, PREVIOUS_MATCH }
}
