// Stand-in for the IDE platform's TextAwareArrangementEntry: an arrangement entry that carries its text (section comments).
package com.intellij.psi.codeStyle.arrangement;

import org.jetbrains.annotations.Nullable;

public interface TextAwareArrangementEntry extends ArrangementEntry {
  @Nullable String getText();
}
