/*
 * Hands content edits on Blade injection hosts to the host itself, which rebuilds the whole
 * element from the new text.
 */
package com.jetbrains.php.blade.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.AbstractElementManipulator;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;

public class BladeInjectionHostElementManipulator extends AbstractElementManipulator<BladePsiLanguageInjectionHost> {

    @Override
    public BladePsiLanguageInjectionHost handleContentChange(@NotNull BladePsiLanguageInjectionHost element, @NotNull TextRange range, String newContent) throws IncorrectOperationException {
        // The range is not used; the entire host is replaced by one parsed from newContent.
        return element.handleContentChange(newContent);
    }
}
