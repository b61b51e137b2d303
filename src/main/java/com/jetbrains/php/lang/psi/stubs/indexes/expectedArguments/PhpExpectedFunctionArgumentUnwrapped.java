/*
 * Supplies a collection of expected arguments on request for a given project.
 */
package com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments;

import com.intellij.openapi.project.Project;

import java.util.Collection;

public interface PhpExpectedFunctionArgumentUnwrapped {
  Collection<PhpExpectedFunctionArgument> getArguments(Project project);
}
