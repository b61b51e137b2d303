// Stand-in for the IDE platform regexp plug-in's RegExpSimpleClass: "." or a class shorthand such as "\d".
package org.intellij.lang.regexp.psi;

import org.jetbrains.annotations.NotNull;

public interface RegExpSimpleClass extends RegExpAtom, RegExpClassElement {
  @NotNull Kind getKind();

  enum Kind {
    ANY, DIGIT, NON_DIGIT, WORD, NON_WORD, SPACE, NON_SPACE, HORIZONTAL_SPACE, NON_HORIZONTAL_SPACE, VERTICAL_SPACE, NON_VERTICAL_SPACE
  }
}
