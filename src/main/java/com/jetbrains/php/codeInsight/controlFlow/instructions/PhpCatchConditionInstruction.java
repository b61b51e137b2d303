/*
 * One outcome of testing an exception against a catch clause: the caught class references, the
 * optional exception variable, and whether this is the matching or non-matching branch.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PhpCatchConditionInstruction extends PhpInstruction {

  @NotNull Collection<ClassReference> getExceptionTypes();

  @Nullable Variable getException();

  boolean getResult();
}
