/*
 * Resolves a signature to the super methods and super parameters of the elements it names, and
 * adds no types of its own.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Responsible for returning super methods and parameters only.
 * This works like carrier/interceptor. It doesn't collect signature itself.
 * Instead, it re-uses existing signature in order to determine super members.
 */
public class PhpTypeFromSuperMemberTP implements PhpTypeProvider4 {

    private static final char KEY = '\u042d';

    @Override
    public char getKey() {
        return KEY;
    }

    @Override
    public @Nullable PhpType getType(PsiElement element) {
        // Gives no type for any element, and complete gives none either, so this provider acts
        // only when one of its signatures is resolved.
        return null;
    }

    @Override
    public @Nullable PhpType complete(String signature, Project project) {
        return null;
    }

    @Override
    public @NotNull Collection<? extends PhpNamedElement> getBySignature(
        String signature,
        Set<String> visited,
        int recursionBalance,
        Project project
    ) {
        // A HashSet drops super members reached from more than one resolved element; when nothing
        // matches, the result is empty and not null.
        Collection<PhpNamedElement> superMembers = new HashSet<>();
        for (PhpNamedElement element : PhpIndex.getInstance(project).getBySignature(signature)) {
            if (element instanceof Method) {
                PhpDocTypeFromSuperMemberTP.superMethods((Method) element).forEach(superMembers::add);
            } else if (element instanceof Parameter) {
                // Parameters also pass the signature on, while methods need only the method
                // itself; resolved elements of any other kind add nothing.
                PhpDocTypeFromSuperMemberTP.superParameters(element, signature).forEach(superMembers::add);
            }
        }
        return superMembers;
    }
}
