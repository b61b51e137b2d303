// Stand-in for the IDE platform's DumbAwareAction: an action that may run while indexes are being built.
package com.intellij.openapi.project;

import com.intellij.openapi.actionSystem.AnAction;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.function.Supplier;

public abstract class DumbAwareAction extends AnAction implements DumbAware {
  protected DumbAwareAction() { }

  protected DumbAwareAction(@Nullable Icon icon) { super(icon); }

  protected DumbAwareAction(@Nullable String text) { super(text); }

  protected DumbAwareAction(@Nullable String text, @Nullable String description, @Nullable Icon icon) { super(text, description, icon); }

  protected DumbAwareAction(Supplier<String> text) { super(text); }

  protected DumbAwareAction(Supplier<String> text, @Nullable Icon icon) { super(text, icon); }

  protected DumbAwareAction(Supplier<String> text, Supplier<String> description, @Nullable Icon icon) { super(text, description, icon); }

  /** An action that runs the given code. */
  public static @org.jetbrains.annotations.NotNull DumbAwareAction create(@org.jetbrains.annotations.NotNull com.intellij.util.Consumer<? super com.intellij.openapi.actionSystem.AnActionEvent> actionPerformed) {
    return new DumbAwareAction() {
      @Override
      public void actionPerformed(@org.jetbrains.annotations.NotNull com.intellij.openapi.actionSystem.AnActionEvent e) { actionPerformed.consume(e); }
    };
  }
}
