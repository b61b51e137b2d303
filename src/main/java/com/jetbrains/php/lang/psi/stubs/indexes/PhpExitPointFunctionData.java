/*
 * Holds one exit-point function entry as stored in the exit-point index: an optional class name,
 * the function name, its namespace, whether the entry came from an attribute, and the expected
 * arguments. The arguments collection is kept as passed in. Equality and hashing use every field
 * except the attribute flag.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgument;

import java.util.Collection;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExitPointFunctionData {
  /**
   * Null when the exit point is a plain function rather than a method named through a class
   * reference.
   */
  @Nullable
  private final String className;
  @NotNull
  private final String functionName;
  @NotNull
  private final String namespace;
  private final boolean myFromAttribute;
  @NotNull
  private final Collection<PhpExpectedFunctionArgument> myExpectedFunctionArguments;

  public PhpExitPointFunctionData(@Nullable String className,
                                  @NotNull String functionName,
                                  @NotNull String namespace,
                                  boolean fromAttribute,
                                  @NotNull Collection<PhpExpectedFunctionArgument> arguments) {
    this.className = className;
    this.functionName = functionName;
    this.namespace = namespace;
    myFromAttribute = fromAttribute;
    myExpectedFunctionArguments = arguments;
  }

  @Nullable
  public String getClassName() {
    return className;
  }

  @NotNull
  public String getFunctionName() {
    return functionName;
  }

  @NotNull
  public Collection<PhpExpectedFunctionArgument> getExpectedFunctionArguments() {
    return myExpectedFunctionArguments;
  }

  @NotNull
  public String getNamespaceFQN() {
    return namespace;
  }

  /**
   * Because getClass is compared, instances of different classes never compare equal.
   * myFromAttribute is left out, so a meta entry and an attribute entry with the same other fields
   * are equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    PhpExitPointFunctionData data = (PhpExitPointFunctionData)o;
    return Objects.equals(className, data.className) &&
           functionName.equals(data.functionName) &&
           namespace.equals(data.namespace) &&
           myExpectedFunctionArguments.equals(data.myExpectedFunctionArguments);
  }

  @Override
  public int hashCode() {
    return Objects.hash(className, functionName, namespace, myExpectedFunctionArguments);
  }

  public boolean fromAttribute() {
    return myFromAttribute;
  }
}
