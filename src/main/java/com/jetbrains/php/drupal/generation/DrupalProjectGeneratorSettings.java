/*
 * Holds the Drupal state built by the new-project form until generateProject stores it in the
 * project's DrupalDataService.
 */
package com.jetbrains.php.drupal.generation;

import com.jetbrains.php.drupal.settings.DrupalDataService;

public class DrupalProjectGeneratorSettings {

  private final DrupalDataService.State myDrupalState;

  public DrupalProjectGeneratorSettings(DrupalDataService.State drupalState) {
    myDrupalState = drupalState;
  }

  public DrupalDataService.State getDrupalState() {
    return myDrupalState;
  }

}
