package com.jetbrains.php.util;

/**
 * Names of system properties read by the plugin.
 */
public interface PhpPluginSystemProperty {

  /**
   * The system property indicates path where the scripts used by the PHP plugin may be found.
   */
  String SCRIPTS_PATH = "php.scripts.path";
  String PHPUNIT_SCRIPT_PATH = "phpunit.script.path";
}
