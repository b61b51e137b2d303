// Stand-in for the diagram plug-in's DiagramConfiguration: the application's diagram settings.
package com.intellij.diagram.settings;

import org.jetbrains.annotations.NotNull;

/**
 * Settings are kept only in memory here; the IDE keeps them as a saved application setting.
 */
public class DiagramConfiguration {
  private static final DiagramConfiguration ourInstance = new DiagramConfiguration();
  private boolean myNodeItemSyntaxHighlighting = true;

  public static @NotNull DiagramConfiguration getInstance() { return ourInstance; }

  public boolean doNodeItemSyntaxHighlighting() { return myNodeItemSyntaxHighlighting; }

  public void setNodeItemSyntaxHighlighting(boolean value) { myNodeItemSyntaxHighlighting = value; }
}
