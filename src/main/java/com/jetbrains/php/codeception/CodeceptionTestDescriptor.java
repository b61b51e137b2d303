package com.jetbrains.php.codeception;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.testFramework.PhpSuffixBasedTestDescriptor;
import com.jetbrains.php.testFramework.PhpTestCreateInfo;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Codeception tests are unit test classes named with "Test" and cest classes named with "Cest"
 * after the class they test; a method foo is tested by testFoo in either.
 */
public class CodeceptionTestDescriptor extends PhpSuffixBasedTestDescriptor {
  public static final CodeceptionTestDescriptor INSTANCE = new CodeceptionTestDescriptor();

  /**
   * These are the suffixes after the class name, e.g. Foo is tested by FooTest or FooCest.
   */
  private static final List<String> SUFFIXES = new SmartList<>("Test", "Cest");

  private static final List<PhpTestCreateInfo> TEST_CREATE_INFOS = new SmartList<>(
    CodeceptionUnitTestCreateInfo.INSTANCE, CodeceptionCestTestCreateInfo.INSTANCE
  );

  private static final String TEST_METHOD_NAME_PREFIX = "test";

  @Override
  protected @NotNull Collection<String> getNameSuffixes() {
    return SUFFIXES;
  }

  @Override
  public @NotNull Collection<PhpTestCreateInfo> getTestCreateInfos() {
    return TEST_CREATE_INFOS;
  }

  @Override
  public @NotNull Collection<Method> findTests(@NotNull Method method) {
    // A set, so a method found through more than one test class is listed once.
    final Set<Method> result = new HashSet<>();
    final PhpClass containingClass = method.getContainingClass();
    if (containingClass != null) {
      // The prefix is prepended with the first letter capitalized, e.g. foo becomes testFoo.
      final String testMethodName = TEST_METHOD_NAME_PREFIX + StringUtil.capitalize(method.getName());
      for (PhpClass testClass : findTests(containingClass)) {
        // Only methods declared in the test class itself count, not inherited ones.
        ContainerUtil.addIfNotNull(result, testClass.findOwnMethodByName(testMethodName));
      }
    }
    return result;
  }

  @Override
  public @NotNull Collection<Method> findMethods(@NotNull Method testMethod) {
    final Set<Method> result = new HashSet<>();
    final PhpClass testClass = testMethod.getContainingClass();
    final String name = testMethod.getName();
    // A method named exactly "test" names no tested method and is skipped.
    if (testClass != null && name.startsWith(TEST_METHOD_NAME_PREFIX) && name.length() > TEST_METHOD_NAME_PREFIX.length()) {
      // The prefix is removed and the first letter lowered, e.g. testFooBar becomes fooBar.
      final String methodName = StringUtil.decapitalize(name.substring(TEST_METHOD_NAME_PREFIX.length()));
      for (PhpClass clazz : findClasses(testClass, testClass.getName())) {
        ContainerUtil.addIfNotNull(result, clazz.findOwnMethodByName(methodName));
      }
    }
    return result;
  }
}
