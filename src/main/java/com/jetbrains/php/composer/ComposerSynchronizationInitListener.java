/*
 * Listener told the Composer synchronization state through syncInitialized.
 */
package com.jetbrains.php.composer;

import java.util.EventListener;

import org.jetbrains.annotations.NotNull;

public interface ComposerSynchronizationInitListener extends EventListener {
  void syncInitialized(@NotNull ComposerDataService.SynchronizationState state);
}
