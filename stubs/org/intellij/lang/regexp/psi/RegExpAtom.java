// Stand-in for the IDE platform regexp plug-in's RegExpAtom: one item of a branch of a parsed regular expression (a character, a boundary, a group, ...).
package org.intellij.lang.regexp.psi;

public interface RegExpAtom extends RegExpElement {
}
