// Stand-in for the IDE platform's LineMarkerProviderDescriptor: a line marker provider that users can switch on and off by name.
package com.intellij.codeInsight.daemon;

import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class LineMarkerProviderDescriptor implements LineMarkerProvider {
  public abstract @Nullable String getName();

  public @Nullable Icon getIcon() { return null; }

  public boolean isEnabledByDefault() { return true; }
}
