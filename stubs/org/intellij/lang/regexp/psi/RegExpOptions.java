// Stand-in for the IDE platform regexp plug-in's RegExpOptions: the option letters of an inline option group.
package org.intellij.lang.regexp.psi;

public interface RegExpOptions extends RegExpElement {
  boolean isSet(char option);
}
