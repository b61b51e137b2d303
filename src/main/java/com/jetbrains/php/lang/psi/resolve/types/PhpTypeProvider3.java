/*
 * A deprecated extension point for providers that give a PhpType for an element and resolve
 * signatures back to named elements. PhpTypeInfo merges their types into the analysed type after
 * the PhpTypeProvider4 results, without filtering mixed.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

@Deprecated
public interface PhpTypeProvider3 {
    ExtensionPointName<PhpTypeProvider3> EP_NAME = ExtensionPointName.create("com.jetbrains.php.typeProvider3");

    char getKey();

    @Nullable PhpType getType(PsiElement e);

    Collection<? extends PhpNamedElement> getBySignature(String s, Set<String> visited, int recursionBalance, Project project);
}
