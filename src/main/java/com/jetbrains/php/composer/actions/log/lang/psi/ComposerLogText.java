/*
 * Marker PSI node for plain text, such as a settings id's content.
 */
package com.jetbrains.php.composer.actions.log.lang.psi;

public interface ComposerLogText extends ComposerLogPsiElement {
}
