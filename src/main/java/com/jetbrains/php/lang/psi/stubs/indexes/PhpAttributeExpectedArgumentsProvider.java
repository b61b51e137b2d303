/*
 * Finds the exit-point attribute on a function or method and turns each occurrence into exit-point
 * data. getExitDataFromAttributes filters the function's attributes by fully qualified name.
 * create then builds one record from the containing class name, the function name, the namespace
 * and the attribute's expected arguments, which the inherited getExpectedArguments extracts.
 * anyExpectedArgument answers true only for a class-constant argument whose class is this same
 * attribute class.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgument;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionClassConstantArgument;

import java.util.Collection;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class PhpAttributeExpectedArgumentsProvider extends PhpMetaExpectedArgumentsProvider {
  public final static PhpAttributeExpectedArgumentsProvider INSTANCE = new PhpAttributeExpectedArgumentsProvider();
  public final static String EXIT_POINT_ATTRIBUTE_FQN = "\\JetBrains\\PhpStorm\\NoReturn";

  @Override
  protected boolean anyExpectedArgument(PhpExpectedFunctionArgument argument) {
    return argument instanceof PhpExpectedFunctionClassConstantArgument &&
           PhpLangUtil.equalsClassNames(((PhpExpectedFunctionClassConstantArgument)argument).getClassFqn(), EXIT_POINT_ATTRIBUTE_FQN);
  }

  private PhpExitPointFunctionData create(Function function, @NotNull PhpAttribute attribute) {
    // Only a Method can supply a containing class, so plain functions, and methods whose class
    // lookup is null, get a null class name.
    PhpClass containingClass = function instanceof Method ? ((Method)function).getContainingClass() : null;
    return new PhpExitPointFunctionData(containingClass != null ? containingClass.getName() : null,
                                        function.getName(), function.getNamespaceName(), true,
                                        getExpectedArguments(attribute));
  }

  public Collection<PhpExitPointFunctionData> getExitDataFromAttributes(Function function) {
    // Names are compared with equalsClassNames rather than plain string equality. Each matching
    // attribute yields one record, so a function without the attribute gives an empty list.
    return function.getAttributes()
      .stream()
      .filter(a -> PhpLangUtil.equalsClassNames(a.getFQN(), EXIT_POINT_ATTRIBUTE_FQN))
      .map(attribute -> create(function, attribute))
      .collect(Collectors.toList());
  }
}
