/*
 * Pairs classes with their tests by class-name suffixes that subclasses supply, searching the
 * project's PHP index by name. Method-level lookups and test creation infos remain for subclasses.
 */
package com.jetbrains.php.testFramework;

import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.Collection;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public abstract class PhpSuffixBasedTestDescriptor implements PhpTestDescriptor {

  @NotNull
  protected abstract Collection<String> getNameSuffixes();

  @Override
  @NotNull
  public Collection<PhpClass> findTests(@NotNull PhpClass clazz) {
    PhpIndex phpIndex = PhpIndex.getInstance(clazz.getProject());
    String className = clazz.getName();
    // Looks up the class name plus each suffix; e.g. suffix "Test" maps class Foo to every indexed
    // class named FooTest, and a class found under two suffixes appears twice.
    return getNameSuffixes().stream().flatMap(suffix -> phpIndex.getClassesByName(className + suffix).stream()).collect(Collectors.toList());
  }

  @Override
  @NotNull
  public Collection<PhpClass> findClasses(@NotNull PhpClass test, @NotNull String testName) {
    PhpIndex phpIndex = PhpIndex.getInstance(test.getProject());
    // Strips each suffix the test name ends with and looks up the rest, so "FooTest" with suffix
    // "Test" yields classes named Foo; the test argument only supplies the project.
    return getNameSuffixes().stream()
      .filter(suffix -> StringUtil.endsWith(testName, suffix))
      .flatMap(suffix -> phpIndex.getClassesByName(testName.substring(0, testName.length() - suffix.length())).stream())
      .collect(Collectors.toList());
  }

  @Override
  public boolean isTestClassName(@NotNull String name) {
    return getNameSuffixes().stream().anyMatch(suffix -> StringUtil.endsWith(name, suffix));
  }
}
