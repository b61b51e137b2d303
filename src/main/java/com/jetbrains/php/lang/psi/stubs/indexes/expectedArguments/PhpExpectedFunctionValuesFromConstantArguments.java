/*
 * Represents an expected argument given as a signature, whose possible values are the default
 * values recorded for constants. It never matches an actual argument and has no element; only
 * getArguments gives it meaning. For each element the PHP index resolves for the signature, its
 * FQN is used as a key into a file-based index of expected values. That index is searched across
 * the project's whole scope, libraries included.
 */
package com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.FileBasedIndex;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExpectedFunctionValuesFromConstantArguments extends PhpExpectedFunctionArgument implements PhpExpectedFunctionArgumentUnwrapped {
    private final String mySignature;

    protected PhpExpectedFunctionValuesFromConstantArguments(String signature, int argumentIndex, boolean isFlag, boolean isFromAttribute) {
        // The argument index also serves as the order, and no argument set is given.
        super(argumentIndex, argumentIndex, null, isFlag, isFromAttribute);
        mySignature = signature;
    }

    @Override
    public @Nullable PhpNamedElement getNamedElement(@NotNull Project project) {
        return null;
    }

    @Override
    public @NotNull String getValue() {
        return mySignature;
    }

    @Override
    public boolean matches(@NotNull PsiElement actualArgument) {
        return false;
    }

    @Override
    public Collection<PhpExpectedFunctionArgument> getArguments(Project project) {
        // The file-based index returns one collection per file, which is why there is a second
        // flatMap. Each resulting argument is copied with this argument's index so it applies to
        // the same parameter. distinct then drops repeats found through several elements or files.
        return PhpIndex.getInstance(project)
            .getBySignature(mySignature).stream()
            .flatMap(e -> (FileBasedIndex.getInstance())
                .getValues(PhpExpectedValuesConstantsDefaultValuesIndex.KEY, e.getFQN(), GlobalSearchScope.allScope(project)).stream())
            .flatMap(Collection::stream)
            .map(arg -> PhpExpectedFunctionArgumentsCollector.copyWithIndex(arg, getArgumentIndex()))
            .distinct()
            .collect(Collectors.toList());
    }
}
