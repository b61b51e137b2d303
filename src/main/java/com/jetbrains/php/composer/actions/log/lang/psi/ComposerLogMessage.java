/*
 * One message in a parsed Composer log, with a required id and optional command, output, settings
 * id and summary children, plus a success check.
 */
package com.jetbrains.php.composer.actions.log.lang.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ComposerLogMessage extends ComposerLogPsiElement {

  @Nullable
  ComposerLogCommand getComposerLogCommand();

  @NotNull
  ComposerLogMessageId getComposerLogMessageId();

  @Nullable
  ComposerLogOutput getComposerLogOutput();

  @Nullable
  ComposerLogSettingsId getComposerLogSettingsId();

  @Nullable
  ComposerLogSummary getComposerLogSummary();

  /**
   * True only when a summary child exists and that summary reports success; otherwise false.
   */
  boolean isSuccessful();
}
