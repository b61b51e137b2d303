/*
 * Marker PSI node for a message's output; it declares no members.
 */
package com.jetbrains.php.composer.actions.log.lang.psi;

public interface ComposerLogOutput extends ComposerLogPsiElement {
}
