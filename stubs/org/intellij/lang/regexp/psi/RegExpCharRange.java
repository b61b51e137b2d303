// Stand-in for the IDE platform regexp plug-in's RegExpCharRange: a range "a-z" in a character class.
package org.intellij.lang.regexp.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RegExpCharRange extends RegExpClassElement {
  @NotNull RegExpChar getFrom();

  @Nullable RegExpChar getTo();
}
