/*
 * Element type for a Blade directive that stores the directive's literal text alongside the debug
 * name given to BladeElementType.
 */
package com.jetbrains.php.blade.psi;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class BladeDirectiveElementType extends BladeElementType {
    @NotNull
    private final String myText;

    public BladeDirectiveElementType(@NotNull @NonNls String directiveText, @NotNull @NonNls String debugName) {
        super(debugName);
        myText = directiveText;
    }

    @NotNull
    public String getText() {
        return myText;
    }
}
