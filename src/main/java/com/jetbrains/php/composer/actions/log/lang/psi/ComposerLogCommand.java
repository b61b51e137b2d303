/*
 * PSI node for a logged command; its command-text child is required and never null.
 */
package com.jetbrains.php.composer.actions.log.lang.psi;

import org.jetbrains.annotations.NotNull;

public interface ComposerLogCommand extends ComposerLogPsiElement {

  @NotNull
  ComposerLogCommandText getComposerLogCommandText();

}
