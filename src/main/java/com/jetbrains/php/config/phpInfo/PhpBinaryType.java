package com.jetbrains.php.config.phpInfo;

// will be read from saved configuration, do not rename
public enum PhpBinaryType {
  /**
   * Constant names are what gets stored, so reordering is harmless but renaming breaks loading of
   * saved settings.
   */
  PHP,
  HHVM
}
