/*
 * PSI node for a message's settings id, which wraps one required text child.
 */
package com.jetbrains.php.composer.actions.log.lang.psi;

import org.jetbrains.annotations.NotNull;

public interface ComposerLogSettingsId extends ComposerLogPsiElement {

  @NotNull
  ComposerLogText getComposerLogText();

}
