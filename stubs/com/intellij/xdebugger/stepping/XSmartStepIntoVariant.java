// Stand-in for the IDE platform's XSmartStepIntoVariant: one call the user may step into.
package com.intellij.xdebugger.stepping;

import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class XSmartStepIntoVariant {
  public @Nullable Icon getIcon() { return null; }

  public abstract String getText();
}
