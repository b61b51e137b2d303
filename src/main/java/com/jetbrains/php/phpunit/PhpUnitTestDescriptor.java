/*
 * Maps PHPUnit test classes and methods to the production code they exercise, and back again. It
 * merges two sources: the suffix-based naming rules of the base class plus the "test" +
 * method-name convention, and the covered paths stored in PhpUnitCoversIndex. findMethods relies
 * on findClasses, and addTestMethodsByName relies on findTests(PhpClass), so a change to either
 * class-level lookup also changes the method-level results. Every result is collected in a
 * HashSet, so an element found by both sources appears once.
 */
package com.jetbrains.php.phpunit;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpPathInfo;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpUnitCoversIndex;
import com.jetbrains.php.testFramework.PhpSuffixBasedTestDescriptor;
import com.jetbrains.php.testFramework.PhpTestCreateInfo;
import com.jetbrains.php.testFramework.PhpUnit6TestCreateInfo;
import com.jetbrains.php.testFramework.PhpUnitTestCreateInfo;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitTestDescriptor extends PhpSuffixBasedTestDescriptor {
  public static final PhpUnitTestDescriptor INSTANCE = new PhpUnitTestDescriptor();

  /**
   * Only the first element is read by getTargetClassName, so "Test" must stay first.
   */
  public static final List<String> SUFFIXES = new SmartList<>("Test");

  private static final List<PhpTestCreateInfo> TEST_CREATE_INFOS = new SmartList<>(
    PhpUnit6TestCreateInfo.INSTANCE, PhpUnitTestCreateInfo.INSTANCE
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
  public @NotNull Collection<PhpClass> findTests(final @NotNull PhpClass php) {
    Project project = php.getProject();
    // The base results are copied into a new HashSet, so adding the index results merges the two
    // without duplicates and leaves the base collection untouched.
    Set<PhpClass> result = new HashSet<>(super.findTests(php));
    result.addAll(PhpIndex.getInstance(project).getCoveringTestClasses(project, php.getFQN()));
    return result;
  }

  /**
   * FQNs come from the class's own covered paths, looked up with no default class, and from every
   * method met while walking the class hierarchy, looked up with the default covered class name.
   * The callback returns true so the walk visits all methods, and PhpDocMethod entries are
   * skipped.
   */
  private static @NotNull Set<String> getCoveredClassesFQN(@NotNull final PhpClass testClass) {
    final String defaultCoveredClassName = PhpUnitUtil.getDefaultCoveredClassName(testClass);
    final Set<String> result = StreamEx.of(PhpUnitCoversIndex.getCoveredPaths(testClass, null))
      .map(PhpPathInfo::getClassFQN)
      .toSet();

    PhpClassHierarchyUtils.processMethods(testClass, testClass, (method, subClass, baseClass) -> {
      if (!(method instanceof PhpDocMethod)) {
        PhpUnitCoversIndex.getCoveredPaths(method, defaultCoveredClassName).forEach(path -> result.add(path.getClassFQN()));
      }
      return true;
    }, true, false);

    return result;
  }

  @Override
  public @NotNull Collection<PhpClass> findClasses(@NotNull PhpClass test, final @NotNull String testName) {
    final PhpIndex index = PhpIndex.getInstance(test.getProject());
    // One FQN can resolve to several classes, so the lookups are flattened into a single set.
    Set<PhpClass> coveredClasses = StreamEx.of(getCoveredClassesFQN(test))
      .toFlatCollection(index::getClassesByFQN, HashSet::new);

    Collection<PhpClass> result = new HashSet<>(super.findClasses(test, testName));
    result.addAll(coveredClasses);
    return result;
  }

  @Override
  public @NotNull Collection<Method> findTests(@NotNull Method method) {
    Collection<Method> result = new HashSet<>();
    Project project = method.getProject();
    result.addAll(PhpIndex.getInstance(project).getCoveringTestMethods(project, method));
    addTestMethodsByName(method, result);
    return result;
  }

  public void addTestMethodsByName(@NotNull Method method, @NotNull Collection<Method> result) {
    PhpClass containingClass = method.getContainingClass();
    if (containingClass != null) {
      // For example, a method named "save" yields "testSave".
      String testMethodName = TEST_METHOD_NAME_PREFIX + StringUtil.capitalize(method.getName());
      for (PhpClass testClass : findTests(containingClass)) {
        // Only methods declared in the test class itself match, so an inherited test method is not
        // found.
        ContainerUtil.addIfNotNull(result, testClass.findOwnMethodByName(testMethodName));
      }
    }
  }

  @Override
  public @NotNull Collection<Method> findMethods(final @NotNull Method testMethod) {
    Set<Method> result = new HashSet<>();
    PhpIndex index = PhpIndex.getInstance(testMethod.getProject());
    PhpClass testClass = testMethod.getContainingClass();
    // Each covered path names a class and may also name an access filter or a method. The default
    // covered class name of the test class is passed, as in getCoveredClassesFQN.
    for (PhpPathInfo path : PhpUnitCoversIndex.getCoveredPaths(testMethod, PhpUnitUtil.getDefaultCoveredClassName(testClass))) {
      for (PhpClass clazz : index.getClassesByFQN(path.getClassFQN())) {
        // The access filter takes precedence. Without it, a method name selects that own method,
        // and a path that names only a class selects all of that class's own methods.
        if (!path.getAccess().isEmpty()) {
          addMethodsByAccess(result, path, clazz);
        }
        else if (StringUtil.isNotEmpty(path.getMethodName())) {
          ContainerUtil.addIfNotNull(result, clazz.findOwnMethodByName(path.getMethodName()));
        }
        else {
          ContainerUtil.addAll(result, clazz.getOwnMethods());
        }
      }
    }
    // The naming convention is applied as well, even when the index already gave matches.
    addMethodsByName(testMethod, testClass, result);
    return result;
  }

  private void addMethodsByName(@NotNull Method testMethod, @Nullable PhpClass testClass, @NotNull Collection<Method> result) {
    if (testClass != null) {
      String testMethodName = testMethod.getName();
      if (StringUtil.startsWith(testMethodName, TEST_METHOD_NAME_PREFIX)) {
        // For example, "testSaveAll" becomes "saveAll". Names without the "test" prefix add
        // nothing.
        String targetMethodName = StringUtil.decapitalize(testMethodName.substring(TEST_METHOD_NAME_PREFIX.length()));
        // The target classes are found through findClasses, so they include both the suffix-based
        // matches and the covered classes.
        for (PhpClass targetClass : findClasses(testClass, testClass.getName())) {
          ContainerUtil.addIfNotNull(result, targetClass.findOwnMethodByName(targetMethodName));
        }
      }
    }
  }

  /**
   * Walks the whole hierarchy of clazz and compares each method's access string with the path's
   * access. With the inverse flag set, a method is taken only when its access does not match;
   * without it, only when it does.
   */
  private static void addMethodsByAccess(@NotNull Set<Method> result, @NotNull PhpPathInfo path, @NotNull PhpClass clazz) {
    PhpClassHierarchyUtils.processMethods(clazz, clazz, (method, processedSubClass, processedBaseClass) -> {
      if (!(method instanceof PhpDocMethod)) {
        boolean accessMatches = StringUtil.equals(method.getAccess().toString(), path.getAccess());
        // This condition is an exclusive-or of the inverse flag and the match result.
        if (path.isInverseAccess() && !accessMatches
            || !path.isInverseAccess() && accessMatches) {
          result.add(method);
        }
      }
      return true;
    }, true, false);
  }

  /**
   * Extracts test target class name from test class name
   * For example, from FooTest it returns Foo,
   * for a name no longer than the suffix it returns null
   *
   *
   * @param testClass - PHP class
   *
   * @return Target class name or null
   */
  public static @Nullable String getTargetClassName(final @Nullable PhpClass testClass) {
    if (testClass == null) {
      return null;
    }
    final String testName = testClass.getName();
    if (testName.length() <= SUFFIXES.get(0).length()) {
      return null;
    }
    // A name that does not end in the suffix comes back unchanged, so "Helper" yields "Helper",
    // while "Test" alone was already turned to null above.
    return StringUtil.trimEnd(testName, SUFFIXES.get(0));
  }
}
