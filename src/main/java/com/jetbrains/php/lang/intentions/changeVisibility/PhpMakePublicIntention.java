/*
 * Plugs public access into PhpChangeVisibilityIntentionBase through getTargetAccess, the only
 * member this subclass overrides.
 */
package com.jetbrains.php.lang.intentions.changeVisibility;

import com.jetbrains.php.lang.psi.elements.PhpModifier;

import org.jetbrains.annotations.NotNull;

public class PhpMakePublicIntention extends PhpChangeVisibilityIntentionBase {
    @Override
    @NotNull
    protected PhpModifier.Access getTargetAccess() {
        return PhpModifier.Access.PUBLIC;
    }
}
