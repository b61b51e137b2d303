// Stand-in for the IDE platform regexp plug-in's RegExpProperty: a property class such as "\pL" or "\P{Lu}".
package org.intellij.lang.regexp.psi;

public interface RegExpProperty extends RegExpAtom, RegExpClassElement {
  /** Whether it is written "\P", matching what lacks the property. */
  boolean isNegated();
}
