/*
 * Base for Blade inspections, so that each of them is listed under the Blade language name in the
 * inspection settings.
 */
package com.jetbrains.php.blade.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.jetbrains.php.blade.BladeBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public abstract class BladeInspection extends LocalInspectionTool {
    @Nls
    @NotNull
    public String getGroupDisplayName() {
        return BladeBundle.message("language.name");
    }
}
