// Stand-in for the IDE platform regexp plug-in's RegExpClassElement: an item of a character class (a character, a range, a shorthand class).
package org.intellij.lang.regexp.psi;

public interface RegExpClassElement extends RegExpElement {
}
