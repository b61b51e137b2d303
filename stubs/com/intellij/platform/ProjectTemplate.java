// Stand-in for the IDE platform's ProjectTemplate: a kind of project offered by the new-project wizard.
package com.intellij.platform;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;

public interface ProjectTemplate {
  @Nls @NotNull String getName();

  @Nullable String getDescription();

  @Nullable Icon getIcon();
}
