package com.jetbrains.php.phpspec;

import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.testFramework.PhpSuffixBasedTestDescriptor;
import com.jetbrains.php.testFramework.PhpTestCreateInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Class that contains reference to functions that can locate test classes and their test methods.
 * Also contains provider of all test create info classes.
 */
public class PhpSpecTestDescriptor extends PhpSuffixBasedTestDescriptor {

  public static final PhpSpecTestDescriptor INSTANCE = new PhpSpecTestDescriptor();

  public static final List<String> SUFFIXES = new SmartList<>(PhpSpecUtil.SPEC_SUFFIX);

  private static final List<PhpTestCreateInfo> TEST_CREATE_INFOS = new SmartList<>(PhpSpecTestCreateInfo.INSTANCE);

  /**
   * Searches for all classes that are test class for the passed class.
   *
   * May return empty collection if no test classes are found.
   */
  @Override
  @NotNull
  public Collection<PhpClass> findTests(@NotNull final PhpClass programClass) {
    // The suffix-based search in the superclass matches names only. This filter also requires the
    // test namespace to equal a configured prefix joined with the class namespace.
    List<PhpClass> result = ContainerUtil.filter(super.findTests(programClass), testClass -> isTestClass(testClass, programClass));
    return result;
  }

  /**
   * Searches for all classes that are non-test counterpart of provided test class. Test name (input given to "create a test" like
   * "XXXTest") should be passed as well.
   *
   * May return empty collection if no classes are found.
   */
  @Override
  @NotNull
  public Collection<PhpClass> findClasses(@NotNull final PhpClass testClass, @NotNull final String crudeClassName) {
    // The same namespace rule applies in reverse, with the test and the implementation class in
    // swapped roles.
    List<PhpClass> result = ContainerUtil.filter(super.findClasses(testClass, crudeClassName),
                                                 implClass -> isTestClass(testClass, implClass));
    return result;
  }

  /**
   * Method-level navigation is not supported, so this always returns an empty list. The same holds
   * for findMethods.
   */
  @NotNull
  @Override
  public Collection<Method> findTests(@NotNull final Method method) {
    List<Method> list = Collections.emptyList();
    return list;
  }

  @NotNull
  @Override
  public Collection<Method> findMethods(@NotNull final Method testMethod) {
    List<Method> list = Collections.emptyList();
    return list;
  }

  @NotNull
  @Override
  protected Collection<String> getNameSuffixes() {
    List<String> list = SUFFIXES;
    return list;
  }

  /**
   * True when any configured prefix maps the class namespace onto the test namespace. With no
   * prefixes configured, this is always false.
   */
  private static boolean isTestClass(@NotNull PhpClass test, @NotNull PhpClass clazz) {
    return PhpSpecSettingsManager.getInstance(clazz.getProject())
      .getPrefixes()
      .stream()
      .anyMatch(namespacePrefix -> isTestNamespaceSuitableForClass(clazz, test, namespacePrefix));
  }

  private static boolean isTestNamespaceSuitableForClass(@NotNull PhpClass clazz, @NotNull PhpClass test, @NotNull String namespacePrefix) {
    // For prefix spec and class namespace App, the test is expected in \spec\App.
    String expectedNamespace = PhpLangUtil.toFQN(PhpLangUtil.concat(namespacePrefix, clazz.getNamespaceName()));
    String specNamespaceName = test.getNamespaceName();
    return PhpLangUtil.equalsNamespaceNames(specNamespaceName, expectedNamespace);
  }

  @NotNull
  public Collection<PhpTestCreateInfo> getTestCreateInfos() {
    List<PhpTestCreateInfo> list = TEST_CREATE_INFOS;
    return list;
  }
}
