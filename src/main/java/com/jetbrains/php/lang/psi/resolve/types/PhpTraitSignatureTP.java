/*
 * Gives special class names used inside a trait a signature tied to that trait, and later resolves
 * such signatures to the classes that use the trait. getType builds a "#C" signature that joins
 * the trait FQN and the name with SEPARATOR. getBySignature splits the string at its last
 * SEPARATOR and resolves the trait part through PhpIndex. It then maps the trait to the classes
 * that use it, or to their superclasses for a parent reference.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

public class PhpTraitSignatureTP implements PhpTypeProvider3 {

    /**
     * Joins the trait FQN to the special name; getBySignature splits on the last occurrence, so
     * only the text after the final dot counts as the name.
     */
    public final static char SEPARATOR = '.';

    @Override
    public char getKey() {
        return '\u2020';
    }

    @Override
    @Nullable
    public PhpType getType(PsiElement e) {
        if (e instanceof ClassReference) {
            PhpType result = new PhpType();
            String className = ((ClassReference) e).getFQN();
            // Only names that PhpLangUtil treats as special go further; every other class
            // reference gets no type from this provider.
            if (!PhpLangUtil.isClassNameSpecial(className)) {
                return null;
            }

            PhpClass phpClass = PsiTreeUtil.getParentOfType(e, PhpClass.class);
            if (phpClass != null && phpClass.isTrait()) {
                // For a reference "parent" inside trait \A\T, this adds "#" + key +
                // "#C\A\T.parent".
                PhpType type = result.add("#" + getKey() + "#C" + phpClass.getFQN() + SEPARATOR + className);
                return type;
            }
        }

        return null;
    }

    @Override
    public Collection<? extends PhpNamedElement> getBySignature(String expression, Set<String> visited, final int depth, Project project) {
        // Without a SEPARATOR the method returns null rather than an empty collection.
        int separator = expression.lastIndexOf(SEPARATOR);
        if (separator >= 0) {
            String refSignature = expression.substring(0, separator);
            String specialName = expression.substring(separator + 1);
            // The name is lower-cased first, so "Parent" or "PARENT" also select the superclass
            // branch.
            boolean isParent = specialName.toLowerCase().endsWith("parent");
            PhpIndex index = PhpIndex.getInstance(project);
            Collection<? extends PhpNamedElement> context = index.getBySignature(refSignature);
            // Maps each resolved trait to the classes that use it, then for parent to their super
            // classes; non-trait results are dropped.
            Collection<PhpNamedElement> result = context.stream()
                    .filter(c -> c instanceof PhpClass && ((PhpClass) c).isTrait())
                    .map(c -> index.getTraitUsages(((PhpClass) c)))
                    .flatMap(Collection::stream)
                    .flatMap(phpClass -> isParent ? phpClass.getSuperClasses().stream() : Stream.of(phpClass))
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());

            return result;
        }

        return null;
    }
}
