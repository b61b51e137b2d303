/*
 * Callback notified once connection setup ends, with a nullable localized error message.
 */
package com.jetbrains.php.util.connection;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

public interface PhpConnectionInitCallback {
  void onInit(@Nullable @Nls String error);
}
