/*
 * Marker PSI node holding a message's id; it declares no members.
 */
package com.jetbrains.php.composer.actions.log.lang.psi;

public interface ComposerLogMessageId extends ComposerLogPsiElement {
}
