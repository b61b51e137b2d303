/*
 * Callback for changes to the workspace interpreter selection, delivered through
 * PhpProjectWorkspaceConfiguration.TOPIC.
 */
package com.jetbrains.php.config;

public interface PhpProjectWorkspaceConfigurationListener {

  void interpreterChanged();
}
