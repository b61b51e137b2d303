// Stand-in for the IDE platform's NameAwareArrangementEntry: an arrangement entry with a name.
package com.intellij.psi.codeStyle.arrangement;

import org.jetbrains.annotations.Nullable;

public interface NameAwareArrangementEntry extends ArrangementEntry {
  @Nullable String getName();
}
