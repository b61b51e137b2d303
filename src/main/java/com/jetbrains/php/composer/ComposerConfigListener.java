/*
 * Callbacks for changes to the Composer configuration. Each method has an empty default, so an
 * implementer overrides only the events it needs.
 */
package com.jetbrains.php.composer;

import java.util.EventListener;

public interface ComposerConfigListener extends EventListener{

  default void configPathOrLibraryStatusChanged(boolean updateStatusChanged, boolean notifyAboutMissingVendorChanged) {
  }

  default void loadUpdateAvailabilityStatusChanged() {
  }

  default void notifyAboutMissingVendorChanged(boolean isEnabled) {
  }

}
