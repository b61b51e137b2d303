/*
 * Provides a Blade PSI element that takes its references from the registered reference providers
 * and maps injected ranges through the info that the project's BladeInjectionMappingService holds
 * for it.
 */
package com.jetbrains.php.blade.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.jetbrains.php.blade.injection.BladeInjectionInfo;
import com.jetbrains.php.blade.injection.BladeInjectionMappingService;
import com.jetbrains.php.blade.parser.BladeCompositeElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladeTranslatableElement extends BladeCompositeElement {

    private static final Logger LOG = Logger.getInstance(BladeTranslatableElement.class);

    protected BladeTranslatableElement(@NotNull final ASTNode node) {
        super(node);
    }


    /**
     * Queries ReferenceProvidersRegistry on every call, so all references come from registered
     * providers and none come from this class itself.
     */
    public PsiReference @NotNull [] getReferences() {
        return ReferenceProvidersRegistry.getReferencesFromProviders(this);
    }


    /**
     * Returns null when this element has no injection info; otherwise it passes the range, the
     * length and the flag to that info, with this element as the host.
     */
    @Nullable
    public TextRange convertInjectedRangeToInnerVisible(TextRange injected, int injectedElementLength, boolean showEmptyBorderIntersections) {
        // The assertion only logs the message and returns. Execution continues to the next line,
        // which uses the same looked-up info.
        BladeInjectionInfo info = getInfo();
        LOG.assertTrue(info != null, "Invalid Blade injection host");
        if (info == null) return null;
        return info.convertInjectedRangeToInnerVisible(this, injected, injectedElementLength, showEmptyBorderIntersections);
    }

    /**
     * Asks the project service on every call with no caching, and the result can be null, so
     * callers must check it as convertInjectedRangeToInnerVisible does.
     */
    public BladeInjectionInfo getInfo() {
        return BladeInjectionMappingService.getInstance(getProject()).getInfo(this);
    }
}
