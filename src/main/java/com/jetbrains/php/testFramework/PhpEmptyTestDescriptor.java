/*
 * A test descriptor that finds nothing: every lookup returns an empty list, no name counts as a
 * test class name, and it offers no test creation infos. It holds no state, so the single shared
 * INSTANCE serves all callers.
 */
package com.jetbrains.php.testFramework;

import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class PhpEmptyTestDescriptor implements PhpTestDescriptor {

  public static final PhpEmptyTestDescriptor INSTANCE = new PhpEmptyTestDescriptor();

  @Override
  @NotNull
  public Collection<PhpClass> findTests(@NotNull PhpClass clazz) {
    // Collections.emptyList is immutable, so callers must not add to any collection this class
    // returns.
    return Collections.emptyList();
  }

  @Override
  @NotNull
  public Collection<PhpClass> findClasses(@NotNull PhpClass test, @NotNull String testName) {
    return Collections.emptyList();
  }

  @Override
  @NotNull
  public Collection<Method> findTests(@NotNull Method method) {
    return Collections.emptyList();
  }

  @Override
  @NotNull
  public Collection<Method> findMethods(@NotNull Method testMethod) {
    return Collections.emptyList();
  }

  @Override
  public boolean isTestClassName(@NotNull String name) {
    return false;
  }

  @NotNull
  @Override
  public Collection<PhpTestCreateInfo> getTestCreateInfos() {
    return Collections.emptyList();
  }
}
