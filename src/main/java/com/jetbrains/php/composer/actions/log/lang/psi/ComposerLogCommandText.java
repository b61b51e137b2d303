/*
 * Marker PSI node for a command's text; it declares no members.
 */
package com.jetbrains.php.composer.actions.log.lang.psi;

public interface ComposerLogCommandText extends ComposerLogPsiElement {
}
