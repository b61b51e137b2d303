/*
 * Common supertype of every Composer log node, making each one navigable.
 */
package com.jetbrains.php.composer.actions.log.lang.psi;

import com.intellij.psi.NavigatablePsiElement;

public interface ComposerLogPsiElement extends NavigatablePsiElement {
}
