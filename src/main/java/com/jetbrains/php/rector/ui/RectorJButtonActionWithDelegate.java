package com.jetbrains.php.rector.ui;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;

/**
 * A toolbar button that does what its delegate action does. While the supplier says the focus is in the button's
 * part of the window, the button is the default one there (Enter presses it).
 */
public abstract class RectorJButtonActionWithDelegate extends AnAction {
  private final BooleanSupplier myIsDefault;

  protected RectorJButtonActionWithDelegate(@NotNull String text, @NotNull BooleanSupplier isDefault) {
    super(text);
    myIsDefault = isDefault;
  }

  public abstract @NotNull AnAction getDelegate();

  /** Whether the button is the default one now. */
  public boolean isDefaultButton() {
    // Asked on every call, so the answer follows the current focus.
    return myIsDefault.getAsBoolean();
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // Presentation and enabled state follow the delegate's update for the same event.
    getDelegate().update(e);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    getDelegate().actionPerformed(e);
  }
}
