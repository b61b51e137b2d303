// Stand-in for the IDE platform's Executor: a way to run a configuration (run, debug...).
package com.intellij.execution;

import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public abstract class Executor {
  public static final ExtensionPointName<Executor> EXECUTOR_EXTENSION_NAME = ExtensionPointName.create("com.intellij.executor");

  public abstract @NotNull String getId();

  public abstract @NotNull String getToolWindowId();

  public abstract @NotNull String getActionName();

  public abstract @NotNull String getStartActionText();

  /** The start action's text for the named configuration, e.g. "Run 'name'". */
  public @NotNull String getStartActionText(@NotNull String configurationName) {
    return configurationName.isEmpty() ? getStartActionText() : getStartActionText() + " '" + configurationName + "'";
  }

  public String getDescription() { return getActionName(); }

  public Icon getIcon() { return null; }

  public Icon getToolWindowIcon() { return getIcon(); }

  public Icon getDisabledIcon() { return getIcon(); }

  public String getContextActionId() { return getId() + "Context"; }

  public String getHelpId() { return null; }
}
