// Stand-in for the IDE platform regexp plug-in's RegExpBackref: a back reference "\1".
package org.intellij.lang.regexp.psi;

public interface RegExpBackref extends RegExpAtom {
  int getIndex();
}
