// Stand-in for the IDE platform's GeneratorNewProjectWizard: one kind of project the new-project wizard offers.
package com.intellij.ide.wizard;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public interface GeneratorNewProjectWizard {
  @NotNull String getId();

  @Nls @NotNull String getName();

  @Nullable Icon getIcon();

  default @Nullable String getDescription() { return null; }
}
