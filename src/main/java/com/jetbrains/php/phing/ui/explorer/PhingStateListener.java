package com.jetbrains.php.phing.ui.explorer;

import com.jetbrains.php.phing.PhingBuildFile;

import java.util.EventListener;

/**
 * Told by PhingStateService when a build file is added, removed or changed on disk.
 */
public interface PhingStateListener extends EventListener {
  /**
   * PhingToolWindowFactory listens only for this event, to make the explorer once a file appears.
   */
  void buildFileAdded(PhingBuildFile buildFile);

  void buildFileRemoved(PhingBuildFile buildFile);

  void buildFileChanged(PhingBuildFile buildFile);
}
