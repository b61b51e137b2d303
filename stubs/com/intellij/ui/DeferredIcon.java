// Stand-in for the IDE platform's DeferredIcon: an icon whose real image is computed later.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public interface DeferredIcon extends Icon {
  /** The real icon, computed now. */
  @NotNull Icon evaluate();
}
