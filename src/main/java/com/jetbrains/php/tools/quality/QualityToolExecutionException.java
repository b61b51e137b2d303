/*
 * Checked exception carrying one line of text about a failed quality-tool run.
 */
package com.jetbrains.php.tools.quality;

import org.jetbrains.annotations.NotNull;

public class QualityToolExecutionException extends Exception {
  public QualityToolExecutionException(@NotNull String line) {
    super(line);
  }
}
