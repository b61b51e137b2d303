// Stand-in for the IDE platform's TypeAwareArrangementEntry: an arrangement entry with type tokens.
package com.intellij.psi.codeStyle.arrangement;

import com.intellij.psi.codeStyle.arrangement.std.ArrangementSettingsToken;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

public interface TypeAwareArrangementEntry extends ArrangementEntry {
  @NotNull Set<? extends ArrangementSettingsToken> getTypes();
}
