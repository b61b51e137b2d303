/*
 * Base element type that ties each type built from it to BladeLanguage.INSTANCE under the given
 * debug name.
 */
package com.jetbrains.php.blade.psi;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.blade.BladeLanguage;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class BladeElementType extends IElementType {
    public BladeElementType(@NonNls @NotNull String debugName) {
        super(debugName, BladeLanguage.INSTANCE);
    }
}
