// Stand-in for the IDE platform regexp plug-in's RegExpBoundary: a node of a parsed regular expression.
package org.intellij.lang.regexp.psi;

public interface RegExpBoundary extends RegExpAtom {
  /** Which position the boundary matches ("^" is LINE_START, "$" is LINE_END). */
  @org.jetbrains.annotations.NotNull Type getType();

  enum Type { LINE_START, LINE_END }
}
