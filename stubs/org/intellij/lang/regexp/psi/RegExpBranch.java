// Stand-in for the IDE platform regexp plug-in's RegExpBranch: one alternative of a parsed regular expression, a sequence of atoms.
package org.intellij.lang.regexp.psi;

import org.jetbrains.annotations.NotNull;

public interface RegExpBranch extends RegExpElement {
  RegExpAtom @NotNull [] getAtoms();
}
