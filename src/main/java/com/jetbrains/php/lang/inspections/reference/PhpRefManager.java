/*
 * Holds the PHP extension of the inspection reference graph. A RefManager keeps one instance under
 * the MANAGER key, and the static helpers fetch that instance and its entry-points manager.
 * Subclasses supply the entry points, parameter and namespace references and the entry-point test.
 * The base class limits the extension to PHP, accepts every PSI element into scope, and leaves
 * iteration, removal and external-reference marking empty.
 */
package com.jetbrains.php.lang.inspections.reference;

import com.intellij.codeInspection.lang.RefManagerExtension;
import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.codeInspection.reference.RefManager;
import com.intellij.codeInspection.reference.RefVisitor;
import com.intellij.lang.Language;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.util.SmartList;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefFunction;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefNamespace;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefParameter;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;

import java.util.Collection;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpRefManager implements RefManagerExtension<PhpRefManager> {
    @NonNls public static final String CLASS     = "phpClass";
    @NonNls public static final String METHOD    = "phpMethod";
    @NonNls public static final String FUNCTION  = "phpFunction";
    @NonNls public static final String FIELD     = "phpField";
    @NonNls         static final String PARAMETER = "phpParameter";
    @NonNls         static final String CONST     = "phpConst";
    @NonNls         static final String NAMESPACE = "phpNamespace";

    @NotNull
    private static final Key<PhpRefManager> MANAGER = Key.create("PhpRefManager");
    @NotNull
    public static PhpRefManager getInstance(@NotNull RefManager refManager) {
        // Looks up by the same key that getID returns, so this finds the extension registered
        // under that ID.
        PhpRefManager extension = refManager.getExtension(MANAGER);
        return extension;
    }

    @NotNull
    public static PhpEntryPointsManager getEntryPointsManager(@NotNull RefManager refManager) {
        PhpRefManager instance = getInstance(refManager);
        // Forwards to the subclass's abstract getEntryPointsManager on the instance that
        // getInstance found.
        PhpEntryPointsManager entryPointsManager = instance.getEntryPointsManager();
        return entryPointsManager;
    }

    @NotNull
    public abstract PhpEntryPointsManager getEntryPointsManager();

    @Nullable
    public abstract PhpRefParameter createRefParameter(@NotNull Parameter parameter, int idx, PhpRefFunction refFunction);

    public abstract boolean isSuitedForEntryPoint(@NotNull RefElement refElement);

    @NotNull
    @Override
    public Key<PhpRefManager> getID() {
        return MANAGER;
    }

    @NotNull
    @Override
    public Collection<Language> getLanguages() {
        // A single-element list holding the registered PHP Language, the same instance that
        // getLanguage returns.
        return new SmartList<>(Language.findInstance(PhpLanguage.class));
    }

    @NotNull
    public Language getLanguage() {
        Language instance = Language.findInstance(PhpLanguage.class);
        return instance;
    }

    @NotNull
    @Override
    public RefEntity getRefinedElement(@NotNull RefEntity ref) {
        // Returns the entity unchanged, so PHP adds no refinement.
        return ref;
    }

    @Override
    public @Nullable String getGroupName(@NotNull RefEntity entity) {
        // Returning null supplies no PHP-specific group name.
        return null;
    }

    @Override
    public void markExternalReferencesProcessed(@NotNull RefElement file) {
    }

    @Override
    public void iterate(@NotNull RefVisitor visitor) {
    }

    @Override
    public void removeReference(@NotNull RefElement refElement) {
    }

    @Override
    public boolean belongsToScope(@NotNull PsiElement psiElement) {
        // Always true, so every PSI element counts as within scope.
        return true;
    }

    @Nullable
    public abstract PhpRefNamespace getNamespace(@NotNull PhpNamespace psiElement);
}
