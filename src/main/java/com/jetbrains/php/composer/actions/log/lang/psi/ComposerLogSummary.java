/*
 * PSI node for a message summary that can report whether it succeeded.
 */
package com.jetbrains.php.composer.actions.log.lang.psi;

public interface ComposerLogSummary extends ComposerLogPsiElement {

  boolean isSuccessful();
}
