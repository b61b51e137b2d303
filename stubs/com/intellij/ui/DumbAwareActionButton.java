// Stand-in for the IDE platform's DumbAwareActionButton: a toolbar button that also works while indexes are built.
package com.intellij.ui;

import com.intellij.openapi.project.DumbAware;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class DumbAwareActionButton extends AnActionButton implements DumbAware {
  public DumbAwareActionButton() {
  }

  public DumbAwareActionButton(@Nullable String text) {
    super(text);
  }

  public DumbAwareActionButton(@Nullable String text, @Nullable Icon icon) {
    super(text, icon);
  }

  public DumbAwareActionButton(@Nullable String text, @Nullable String description, @Nullable Icon icon) {
    super(text, description, icon);
  }
}
