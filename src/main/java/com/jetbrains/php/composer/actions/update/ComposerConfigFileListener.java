/*
 * Callbacks that the config-file tracker invokes for initialization, config edits and lock
 * changes.
 */
package com.jetbrains.php.composer.actions.update;

public interface ComposerConfigFileListener {
  void composerConfigInitialized();
  void composerJsonChanged();
  void composerLockChanged();
}
