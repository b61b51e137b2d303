// Stand-in for the IDE platform's SettingsAwareBlock: a formatting block that carries the code style settings it was built with.
package com.intellij.psi.formatter.common;

import com.intellij.formatting.Block;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.NotNull;

public interface SettingsAwareBlock extends Block {
  @NotNull CodeStyleSettings getSettings();
}
