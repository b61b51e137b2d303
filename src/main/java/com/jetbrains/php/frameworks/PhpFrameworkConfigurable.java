package com.jetbrains.php.frameworks;

import com.intellij.openapi.options.SearchableConfigurable;

/**
 * The settings page of one PHP framework or CMS integration (WordPress, Drupal, Joomla...).
 */
public interface PhpFrameworkConfigurable extends SearchableConfigurable {
  /**
   * Whether the page currently has the integration switched on.
   */
  boolean isBeingUsed();
}
