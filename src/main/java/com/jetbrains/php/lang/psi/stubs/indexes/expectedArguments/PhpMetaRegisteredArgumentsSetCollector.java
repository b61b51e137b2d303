/*
 * Collects the argument sets declared by `registerArgumentsSet` calls during one control-flow pass
 * over a file, keyed by set name. The map is read through `getRegisteredArguments` after the pass,
 * and the return values index hands it to its second collector.
 */
package com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments;

import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PhpMetaRegisteredArgumentsSetCollector extends PhpInstructionProcessor {

  private static final String REGISTER_ARGUMENTS_SET_NAME = "registerArgumentsSet";

  /**
   * If two calls use the same set name, the later call replaces the earlier entry.
   */
  private final Map<String, Collection<PhpExpectedFunctionArgument>> myRegisteredArguments = new HashMap<>();

  @Override
  public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
    FunctionReference reference = instruction.getFunctionReference();
    // Calls to any other function are skipped, and returning true keeps the walk going.
    if (!PhpExpectedFunctionArgumentsIndex.metaFunctionWithName(reference, REGISTER_ARGUMENTS_SET_NAME)) {
      return true;
    }
    PsiElement[] parameters = reference.getParameters();
    // A call needs the set name plus at least one value. The name must be a string literal, so a
    // call such as `registerArgumentsSet($name, A)` is ignored.
    if (parameters.length < 2) return true;
    StringLiteralExpression argumentsSetName = ObjectUtils.tryCast(parameters[0], StringLiteralExpression.class);
    if (argumentsSetName == null) return true;
    List<PhpExpectedFunctionArgument> expectedFunctionArguments = new ArrayList<>(parameters.length - 1);
    String argumentsSetValue = argumentsSetName.getContents();
    // Each value after the name is passed with 0, its position counted from 0 (i - 1), and the set
    // name. For example, `('s', A, B)` gives A position 0 and B position 1.
    for (int i = 1; i < parameters.length; i++) {
      expectedFunctionArguments.addAll(PhpExpectedFunctionArgumentsIndex.getExpectedFunctionArguments(parameters[i], 0, i - 1, argumentsSetValue));
    }
    myRegisteredArguments.put(argumentsSetValue, expectedFunctionArguments);
    return true;
  }


  /**
   * The collector's own mutable map is returned, not a copy, so it holds the sets only once the
   * pass has run.
   */
  public Map<String, Collection<PhpExpectedFunctionArgument>> getRegisteredArguments() {
    return myRegisteredArguments;
  }
}
