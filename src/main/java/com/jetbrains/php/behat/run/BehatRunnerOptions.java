/*
 * Behat command-line option names, used to pick the output formatter and the configuration file.
 */
package com.jetbrains.php.behat.run;

public final class BehatRunnerOptions {

  private BehatRunnerOptions() {
  }

  public static final String FORMAT_OPTION = "--format";
  public static final String CONFIG_OPTION = "--config";
}
