package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgument;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgumentsIndex;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reads the expected values that a directive passes as arguments: the arguments of a call in a meta file
 * (such as {@code exitPoint(\foo(\FOO_ONE))}) or of an attribute, each as the expected value of the parameter
 * at its position. Subclasses keep only some kinds of values ({@link #anyExpectedArgument}).
 */
public class PhpMetaExpectedArgumentsProvider {
  /**
   * A shared instance that keeps every kind of expected value.
   */
  public static final PhpMetaExpectedArgumentsProvider META_INSTANCE = new PhpMetaExpectedArgumentsProvider();

  /** Whether the value is one this provider reads; every value by default. */
  protected boolean anyExpectedArgument(PhpExpectedFunctionArgument argument) {
    return true;
  }

  public @NotNull Collection<PhpExpectedFunctionArgument> getExpectedArguments(@NotNull PsiElement directive) {
    // Elements that are neither attributes nor parameter list owners have no arguments, so they
    // yield an empty result.
    PsiElement[] parameters = directive instanceof PhpAttribute ? ((PhpAttribute)directive).getParameters()
                            : directive instanceof ParameterListOwner ? ((ParameterListOwner)directive).getParameters()
                            : PsiElement.EMPTY_ARRAY;
    List<PhpExpectedFunctionArgument> result = new ArrayList<>();
    for (int i = 0; i < parameters.length; i++) {
      // The argument's position i stands for the parameter whose expected value it gives, e.g. the
      // second argument describes parameter 1.
      for (PhpExpectedFunctionArgument argument : PhpExpectedFunctionArgumentsIndex.getExpectedFunctionArguments(parameters[i], i, i, null)) {
        if (anyExpectedArgument(argument)) result.add(argument);
      }
    }
    return result;
  }
}
