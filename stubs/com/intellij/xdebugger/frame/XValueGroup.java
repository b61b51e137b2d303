// Stand-in for the IDE platform's XValueGroup: a named group of values in the debugger tree.
package com.intellij.xdebugger.frame;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class XValueGroup extends XValueContainer {
  private final String myName;

  protected XValueGroup(@NotNull String name) { myName = name; }

  public @NotNull String getName() { return myName; }

  public boolean isAutoExpand() { return false; }

  public boolean isRestoreExpansion() { return false; }

  public @Nullable Icon getIcon() { return null; }

  public @Nullable String getComment() { return null; }

  public @NotNull String getSeparator() { return ""; }
}
