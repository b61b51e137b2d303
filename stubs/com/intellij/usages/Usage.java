// Stand-in for the IDE platform's Usage: one found usage as shown in the usage view.
package com.intellij.usages;

import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Usage extends Navigatable {
  Usage[] EMPTY_ARRAY = new Usage[0];

  @NotNull UsagePresentation getPresentation();

  boolean isValid();

  boolean isReadOnly();


  /**
   * These have empty default bodies in this stub; the platform's Usage declares them abstract.
   */
  default void selectInEditor() { }

  default void highlightInEditor() { }
}
