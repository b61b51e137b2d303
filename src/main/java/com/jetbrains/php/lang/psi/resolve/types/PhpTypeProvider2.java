/*
 * A deprecated extension point for providers that return a type as a plain string. PhpTypeInfo
 * splits that string on "|", prefixes each part with "#" and getKey(), and asks these providers
 * only when no newer provider produced a type.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

@Deprecated
public interface PhpTypeProvider2 {
    ExtensionPointName<PhpTypeProvider2> EP_NAME = ExtensionPointName.create("com.intellij.php.typeProvider2");

    char getKey();

    @Nullable String getType(PsiElement e);

    Collection<? extends PhpNamedElement> getBySignature(String s, Project project);
}
