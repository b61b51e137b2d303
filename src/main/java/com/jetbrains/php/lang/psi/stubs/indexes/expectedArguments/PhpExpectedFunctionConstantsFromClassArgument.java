/*
 * Represents an expected argument that stands for all constants of one class. It has no element of
 * its own, never matches an actual argument, and yields concrete entries only when expanded.
 * getArguments looks the class name up in the PHP index and gathers the constants declared on each
 * match. It then drops repeated names and wraps each one as a class-constant argument with this
 * argument's index, order, flag and attribute settings.
 */
package com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExpectedFunctionConstantsFromClassArgument extends PhpExpectedFunctionArgument implements PhpExpectedFunctionArgumentUnwrapped {
    private final String myClassFQN;

    protected PhpExpectedFunctionConstantsFromClassArgument(String classFQN, int argumentIndex, boolean isFlag, boolean isFromAttribute) {
        // The argument index also serves as the order, and no argument set is given.
        super(argumentIndex, argumentIndex, null, isFlag, isFromAttribute);
        myClassFQN = classFQN;
    }


    @Override
    public @Nullable PhpNamedElement getNamedElement(@NotNull Project project) {
        return null;
    }

    @Override
    public @NotNull String getValue() {
        return myClassFQN;
    }

    @Override
    public boolean matches(@NotNull PsiElement actualArgument) {
        return false;
    }

    @Override
    public Collection<PhpExpectedFunctionArgument> getArguments(Project project) {
        // Several classes can share one FQN in the index, so distinct removes constant names that
        // appear more than once. Only own fields are read, so inherited constants are left out.
        return StreamEx.of(PhpIndex.getInstance(project).getAnyByFQN(myClassFQN))
          .flatMap(c -> Arrays.stream(c.getOwnFields()))
          .filter(Field::isConstant)
          .map(PhpNamedElement::getName)
          .distinct()
          .map(name -> new PhpExpectedFunctionClassConstantArgument(myClassFQN, name, myArgumentIndex, myOrder, null, isFlag(), isFromAttribute()))
          .collect(Collectors.toList());
    }
}
