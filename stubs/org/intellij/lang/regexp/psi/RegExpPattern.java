// Stand-in for the IDE platform regexp plug-in's RegExpPattern: a parsed regular expression, made of its branches.
package org.intellij.lang.regexp.psi;

public interface RegExpPattern extends RegExpElement {
  RegExpBranch @org.jetbrains.annotations.NotNull [] getBranches();
}
