/*
 * Maps classes and methods to their tests and back for one test framework, checks whether a name
 * is a test class name, and lists the ways to create a test.
 */
package com.jetbrains.php.testFramework;

import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface PhpTestDescriptor {

  @NotNull
  Collection<PhpClass> findTests(@NotNull PhpClass clazz);

  /**
   * testName is passed apart from the test class; the suffix-based implementation matches on it
   * and uses the class only for its project.
   */
  @NotNull
  Collection<PhpClass> findClasses(@NotNull PhpClass test, @NotNull String testName);

  @NotNull
  Collection<Method> findTests(@NotNull Method method);

  @NotNull
  Collection<Method> findMethods(@NotNull Method testMethod);

  boolean isTestClassName(@NotNull String name);

  @NotNull
  Collection<PhpTestCreateInfo> getTestCreateInfos();
}
