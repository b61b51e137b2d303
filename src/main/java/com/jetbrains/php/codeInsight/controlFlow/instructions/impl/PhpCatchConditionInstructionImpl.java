/*
 * Linear instruction modelling whether a catch clause takes an exception. It holds the caught
 * class references, the bound variable (which is also the anchor) and the branch result.
 * Processing dispatches to processCatchConditionInstruction. toString shows it as a condition of
 * the form variable instanceof types.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCatchConditionInstruction;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.Collection;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCatchConditionInstructionImpl extends PhpLinearInstructionImpl implements PhpCatchConditionInstruction {

    private final Collection<ClassReference> myExceptionTypes;
    private final Variable myException;
    private final boolean myResult;

    /**
     * The exception variable may be null, which leaves the instruction with no anchor.
     */
    public PhpCatchConditionInstructionImpl(@NotNull Collection<ClassReference> exceptionTypes, @Nullable Variable exception, boolean result) {
        super(exception);
        myExceptionTypes = exceptionTypes;
        myException = exception;
        myResult = result;
    }

    @NotNull
    @Override
    public Collection<ClassReference> getExceptionTypes() {
        return myExceptionTypes;
    }

    @Nullable
    @Override
    public Variable getException() {
        return myException;
    }

    @NotNull
    protected String getConditionPresentation() {
        // An empty type collection prints "null". Otherwise the fully qualified names are joined
        // with "|", so two caught types read as FQN1|FQN2. The variable's name is used only when
        // canReadName allows it, and "null" is printed otherwise.
        final String types = myExceptionTypes.size() == 0 ? "null" : StreamEx.of(myExceptionTypes).map(PhpReference::getFQN).joining("|");
        return (myException != null && myException.canReadName()  ? myException.getName() : "null") + " instanceof " + types;
    }

    @Override
    public boolean getResult() {
        return myResult;
    }

    @Override
    public boolean process(@NotNull PhpInstructionProcessor processor) {
        return processor.processCatchConditionInstruction(this);
    }

    @Override
    public String toString() {
        return super.toString() + " CATCH CONDITION (" + myResult + ", " + getConditionPresentation() + ")";
    }
}
