// Stand-in for the IDE platform regexp plug-in's RegExpClass: a character class "[...]".
package org.intellij.lang.regexp.psi;

import org.jetbrains.annotations.NotNull;

public interface RegExpClass extends RegExpAtom {
  /** Whether the class starts with "^". */
  boolean isNegated();

  RegExpClassElement @NotNull [] getElements();
}
