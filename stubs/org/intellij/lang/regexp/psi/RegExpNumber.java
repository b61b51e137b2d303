// Stand-in for the IDE platform regexp plug-in's RegExpNumber: a number in a regular expression, such as a quantifier bound.
package org.intellij.lang.regexp.psi;

import org.jetbrains.annotations.NotNull;

public interface RegExpNumber extends RegExpElement {
  /** The digits with escapes resolved. */
  @NotNull String getUnescapedText();
}
