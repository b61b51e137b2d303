// Stand-in for the IDE platform regexp plug-in's RegExpClosure: an atom with its quantifier, such as "a+" or "(ab){2,3}".
package org.intellij.lang.regexp.psi;

import org.jetbrains.annotations.NotNull;

public interface RegExpClosure extends RegExpAtom {
  @NotNull RegExpAtom getAtom();

  @NotNull RegExpQuantifier getQuantifier();
}
