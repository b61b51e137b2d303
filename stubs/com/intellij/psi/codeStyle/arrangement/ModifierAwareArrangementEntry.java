// Stand-in for the IDE platform's ModifierAwareArrangementEntry: an arrangement entry with modifier tokens.
package com.intellij.psi.codeStyle.arrangement;

import com.intellij.psi.codeStyle.arrangement.std.ArrangementSettingsToken;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

public interface ModifierAwareArrangementEntry extends ArrangementEntry {
  @NotNull Set<? extends ArrangementSettingsToken> getModifiers();
}
