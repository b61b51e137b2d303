// Stand-in for the IDE platform regexp plug-in's RegExpChar: a node of a parsed regular expression.
package org.intellij.lang.regexp.psi;

public interface RegExpChar extends RegExpAtom {
}
