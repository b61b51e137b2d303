// Stand-in for the IDE platform regexp plug-in's RegExpQuantifier: "*", "+", "?" or "{n,m}", with a lazy "?" or possessive "+".
package org.intellij.lang.regexp.psi;

public interface RegExpQuantifier extends RegExpElement {
}
