/*
 * Static helpers that the message node's isSuccessful delegates to, with a second overload that
 * decides success from a summary's text.
 */
package com.jetbrains.php.composer.actions.log.lang.psi;

import com.jetbrains.php.composer.actions.log.ComposerLogConsoleViewInterface;

public class ComposerLogPsiImplUtilClass {

  public static boolean isSuccessful(ComposerLogMessage composerLogMessage) {
    final ComposerLogSummary summary = composerLogMessage.getComposerLogSummary();
    // A message with no summary counts as unsuccessful; otherwise the summary decides.
    return summary != null && summary.isSuccessful();
  }

  public static boolean isSuccessful(ComposerLogSummary composerLogSummary) {
    final String text = composerLogSummary.getText();
    // Success means the summary text begins with the console's success-summary prefix; any other
    // start counts as failure.
    return text.startsWith(ComposerLogConsoleViewInterface.MessagePart.SUCCESS_SUMMARY.getPrefix());
  }
}
