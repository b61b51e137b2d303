/*
 * Callback invoked, without arguments, when test framework settings are updated.
 */
package com.jetbrains.php.testFramework;

public interface PhpTestFrameworkStateListener {
  void onSettingsUpdate();
}
