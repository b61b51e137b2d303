package com.jetbrains.php.refactoring.introduce;

/**
 * Display that is shown to the user
 */
public interface PhpIntroduceBaseDisplay extends PhpIntroduceBaseSettings {

  /**
   * Shows the display. isOK then tells whether the user confirmed.
   */
  void show();

  boolean isOK();
}
