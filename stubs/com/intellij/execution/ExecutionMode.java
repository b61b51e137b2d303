// Stand-in for the IDE platform's ExecutionMode: whether an external process runs modal, in the background or waited for.
package com.intellij.execution;

import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public class ExecutionMode {
  private final boolean myCancelable;
  private final String myTitle;

  /**
   * Keeps only cancelable and title, unlike the platform.
   */
  public ExecutionMode(boolean cancelable, @Nullable String title, @Nullable String title2, boolean runWithModal, boolean runWithBackground,
                       @Nullable JComponent progressComponent) {
    myCancelable = cancelable;
    myTitle = title;
  }

  public boolean isCancelable() { return myCancelable; }

  public @Nullable String getTitle() { return myTitle; }
}
